/*
 * Pairs one of three action codes with the message it targets, fixed once constructed.
 */
package com.orange.airboxflybox.events.box.message;

import com.orange.airboxflybox.model.message.Message;

public class MessageActionEvent {

    public static final int EDIT = 1;
    public static final int REPLY = 2;
    public static final int DELETE = 3;

    /**
     * Never checked against EDIT, REPLY or DELETE, so any int passes through unchanged.
     */
    private int mAction;
    private Message mMessage;


    public MessageActionEvent(int action, Message message) {
        mAction = action;
        mMessage = message;
    }

    public int getAction() {
        return mAction;
    }

    public Message getMessage() {
        return mMessage;
    }
}
