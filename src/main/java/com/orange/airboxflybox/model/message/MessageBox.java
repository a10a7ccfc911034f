package com.orange.airboxflybox.model.message;

import java.util.ArrayList;
import java.util.List;

/**
 * One message box of the box: 1 inbox, 2 outbox, 3 draft, 4 trash. The list is never null and can
 * be sorted in place.
 */
public class MessageBox {
    private int mType;
    private List<Message> mMessageList = new ArrayList<Message>();
    private int mNbMessages;
    private int mNbUnreadMessages;

    public MessageBox(int type) {
        mType = type;
    }

    public List<Message> getMessageList() {
        return mMessageList;
    }

    public void setMessageList(List<Message> messageList) {
        mMessageList = messageList;
    }

    public void clearMessageList() {
        mMessageList.clear();
    }

    public int getNbMessages() {
        return mNbMessages;
    }

    public void setNbMessages(int nbMessages) {
        mNbMessages = nbMessages;
    }

    public int getNbUnreadMessages() {
        return mNbUnreadMessages;
    }

    public void setNbUnreadMessages(int nbUnreadMessages) {
        mNbUnreadMessages = nbUnreadMessages;
    }
}
