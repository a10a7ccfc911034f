/*
 * Groups the four message boxes: inbox, outbox, draft and trash. Each field starts as a box built
 * with its own type constant, so every getter returns a box before any setter runs. The setters
 * store whatever box they are given without comparing its type, so only the callers keep a box's
 * type matching the field it sits in.
 */
package com.orange.airboxflybox.model.message;

public class MessageInfo {

    public static final int MESSAGE_BOX_TYPE_UNKNOW = -1;
    public static final int MESSAGE_BOX_TYPE_INBOX = 1;
    public static final int MESSAGE_BOX_TYPE_OUTBOX = 2;
    public static final int MESSAGE_BOX_TYPE_DRAFT = 3;
    public static final int MESSAGE_BOX_TYPE_TRASH = 4;

    private MessageBox inbox = new MessageBox(MESSAGE_BOX_TYPE_INBOX);
    private MessageBox outbox = new MessageBox(MESSAGE_BOX_TYPE_OUTBOX);
    private MessageBox draft = new MessageBox(MESSAGE_BOX_TYPE_DRAFT);
    private MessageBox trash = new MessageBox(MESSAGE_BOX_TYPE_TRASH);

    public MessageBox getInbox() {
        return inbox;
    }

    public void setInbox(MessageBox inbox) {
        this.inbox = inbox;
    }

    public MessageBox getOutbox() {
        return outbox;
    }

    public void setOutbox(MessageBox outbox) {
        this.outbox = outbox;
    }

    public MessageBox getDraft() {
        return draft;
    }

    public void setDraft(MessageBox draft) {
        this.draft = draft;
    }

    public MessageBox getTrash() {
        return trash;
    }

    public void setTrash(MessageBox trash) {
        this.trash = trash;
    }
}
