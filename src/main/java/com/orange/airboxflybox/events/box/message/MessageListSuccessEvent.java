/*
 * Wraps one MessageBox, set in the constructor and returned unchanged by its getter.
 */
package com.orange.airboxflybox.events.box.message;

import com.orange.airboxflybox.model.message.MessageBox;

public class MessageListSuccessEvent {

    /**
     * Stored by reference as given; null is not rejected.
     */
    private MessageBox messageBox;

    public MessageListSuccessEvent(MessageBox messageBox) {
        this.messageBox = messageBox;
    }

    public MessageBox getMessageBox() {
        return messageBox;
    }
}
