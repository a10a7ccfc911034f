/*
 * Shows one message with Close, Delete and Reply-or-Edit buttons, and marks it read if it was
 * unread. show() registers on the Otto bus, displays the content already held and asks the box for
 * the full message; a success event replaces the text. Delete, Reply and Edit are posted as
 * MessageActionEvent for other subscribers to carry out. Every close path goes through dismiss(),
 * which also posts a list refresh and unregisters, so show() and dismiss() must be paired.
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.message.MessageActionEvent;
import com.orange.airboxflybox.events.box.message.MessageErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageSuccessEvent;
import com.orange.airboxflybox.events.box.message.RefreshMessageListEvent;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog displaying message details
 */
public class MessageDetailDialog {
    /**
     * Replaced by the message carried in a success event, so later Delete, Reply or Edit events
     * post that newer object.
     */
    private Message mMessage;
    private Context mContext;
    private MaterialDialog mDialog;
    private TextView mMessageText;
    /**
     * Compared with MESSAGE_BOX_TYPE_DRAFT both for the positive label and for whether that button
     * posts EDIT or REPLY.
     */
    private int mBoxType;

    public MessageDetailDialog(Context context, final Message message, int boxType) {
        mContext = context;
        mMessage = message;
        mBoxType = boxType;
    }

    public void show() {
        // Registered before retrieveMessage is called, so the success event for that request can
        // reach onRetrieveMessage.
        BoxApp.getBus().register(this);

        // update the read status
        if (mMessage.getStatus() == 0) {
            // A status of 0 counts as unread, and the box call takes a list of ids, here holding
            // just this one.
            List<Integer> list = new ArrayList<>();
            list.add(mMessage.getId());
            BoxApp.getBox().updateMessagesAsRead(list);
        }

        // autoDismiss(false) means no button closes the dialog by itself; each callback calls
        // dismiss() so the refresh and the unregister always happen.
        mDialog = new MaterialDialog.Builder(mContext)
                .title(mMessage.getDisplayName())
                .customView(R.layout.dialog_message_detail, true)
                .neutralText(R.string.close)
                .negativeText(R.string.delete)
                .positiveText(mBoxType == MessageInfo.MESSAGE_BOX_TYPE_DRAFT ? R.string.edit : R.string.reply)
                .autoDismiss(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismiss();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (mBoxType == MessageInfo.MESSAGE_BOX_TYPE_DRAFT) {
                            BoxApp.getBus().post(new MessageActionEvent(MessageActionEvent.EDIT, mMessage));
                        } else {
                            BoxApp.getBus().post(new MessageActionEvent(MessageActionEvent.REPLY, mMessage));
                        }
                        dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        BoxApp.getBus().post(new MessageActionEvent(MessageActionEvent.DELETE, mMessage));
                        dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        dismiss();
                    }
                })
                .build();

        // Without the custom view, no text is set and no fetch is made, and mMessageText stays
        // null, so success events are ignored.
        View view = mDialog.getCustomView();
        if (view != null) {
            mMessageText = (TextView) view.findViewById(R.id.dialog_message_detail_message);
            mMessageText.setText(mMessage.getContent());
            BoxApp.getBox().retrieveMessage(mMessage);
        }

        mDialog.show();
    }

    /**
     * Closes the dialog, then asks the list to refresh, then unregisters so no later event reaches
     * this instance.
     */
    protected void dismiss() {
        mDialog.dismiss();
        BoxApp.getBus().post(new RefreshMessageListEvent());
        BoxApp.getBus().unregister(this);
    }

    @Subscribe
    public void onRetrieveMessage(MessageSuccessEvent event) {
        // Also covers events arriving before show() has found the text view.
        if (mMessageText == null) {
            return;
        }

        // Any MessageSuccessEvent with a non-null message replaces the shown one; no id comparison
        // is made.
        if (event.getMessage() != null) {
            this.mMessage = event.getMessage();
            mMessageText.setText(mMessage.getContent());
        }
    }

    /**
     * On failure, the content set in show() stays on screen.
     */
    @Subscribe
    public void onRetrieveMessage(MessageErrorEvent event) {
        // nothing to do
    }
}
