/*
 * Wraps a single Message, stored at construction and read back through its getter.
 */
package com.orange.airboxflybox.events.box.message;

import com.orange.airboxflybox.model.message.Message;

public class MessageSuccessEvent {

    private Message message;

    public MessageSuccessEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
