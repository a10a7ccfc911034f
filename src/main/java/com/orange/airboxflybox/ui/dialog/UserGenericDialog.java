/*
 * Holds the state shared by the client dialogs: context, client, blacklist, ACL status, and the
 * message and button views that subclasses fill in. dismiss() closes the dialog, asks for a users
 * refresh and leaves the bus. setBuzy() disables the buttons while a request is pending.
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.user.RefreshUsersEvent;
import com.orange.airboxflybox.model.Client;

import java.util.List;

public class UserGenericDialog {

    protected Context mContext;
    protected MaterialDialog mDialog;
    protected Client mClient;
    protected List<Client> mBlacklist;
    protected int mBoxAcl;

    protected TextView mMessageText;
    protected View mPositiveAction;
    protected View mNegativeAction;

    protected boolean mBuzy;
    protected Handler mHandler;

    public UserGenericDialog(Context context, Client client, List<Client> blacklist, int aclStatus) {
        mContext = context;
        mClient = client;
        mBlacklist = blacklist;
        mBoxAcl = aclStatus;
        // new Handler() binds to the constructing thread's Looper, so the delayed dismissals
        // posted by subclasses run on that thread.
        mHandler = new Handler();
    }

    protected void dismiss() {
        // The null check lets dismiss() run even if show() never built the dialog.
        if (mDialog != null) mDialog.dismiss();
        BoxApp.getBus().post(new RefreshUsersEvent());
        BoxApp.getBus().unregister(this);
    }

    protected void setBuzy(boolean buzy) {
        mBuzy = buzy;
        // Both button views must be set before this is called, since neither is null-checked.
        mPositiveAction.setEnabled(!buzy);
        mNegativeAction.setEnabled(!buzy);
    }
}
