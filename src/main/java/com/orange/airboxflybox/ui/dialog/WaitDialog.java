/*
 * Shows a "please wait" dialog that has no buttons and cannot be cancelled, with an optional
 * message. The setters return this for chaining and must be called before show(), because the
 * message is applied only when show() builds the dialog.
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;

public class WaitDialog {

    protected Context mContext;
    protected MaterialDialog mDialog;
    String mMessage;


    public WaitDialog(Context context) {
        mContext = context;
    }

    public WaitDialog setMessage(int id) {
        // The resource string is resolved at once with the stored context.
        mMessage = mContext.getString(id);
        return this;
    }

    public WaitDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public WaitDialog show() {
        mDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.please_wait)
                .customView(R.layout.dialog_wait, true)
                .autoDismiss(false)
                .cancelable(false)
                .build();

        View view = mDialog.getCustomView();
        TextView messageText;
        // With no message set, the layout's own text is left as it is.
        if (view != null && mMessage != null) {
            messageText = (TextView) view.findViewById(R.id.dialog_wait_message);
            messageText.setText(mMessage);
        }

        mDialog.show();
        return this;
    }

    public void dismiss() {
        // show() must come first, since mDialog is null until it runs.
        mDialog.dismiss();
    }

}
