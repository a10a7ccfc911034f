/*
 * Wraps one MessageInfo, set in the constructor and returned unchanged by its getter.
 */
package com.orange.airboxflybox.events.box.message;

import com.orange.airboxflybox.model.message.MessageInfo;

public class MessageCountSuccessEvent {

    /**
     * Stored by reference as given; null is not rejected.
     */
    private MessageInfo messageInfo;

    public MessageCountSuccessEvent(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }
}
