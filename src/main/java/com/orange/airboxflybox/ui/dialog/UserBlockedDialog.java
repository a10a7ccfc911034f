/*
 * Shows a dialog for a blocked client, titled with its MAC address, that offers to unblock it.
 * Unblocking disables both buttons and sends the box the current blacklist without this client
 * under the black-list policy. The box's answer comes back as a bus event: an error shows a red
 * message and re-enables the buttons, and success shows a green message and closes the dialog a
 * second later. show() registers the instance on the bus and the inherited dismiss() unregisters
 * it, so the handlers act only between those two calls.
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.innahema.collections.query.functions.Predicate;
import com.innahema.collections.query.queriables.Queryable;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.user.EnableMacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.EnableMacFilterSuccessEvent;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.provider.BoxProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

public class UserBlockedDialog extends UserGenericDialog {

    public UserBlockedDialog(Context context, Client client, List<Client> blacklist) {
        // The ACL status is passed as a fixed 1, and nothing in this class reads it.
        super(context, client, blacklist, 1);
    }

    public void show() {
        BoxApp.getBus().register(this);

        // With autoDismiss off, the buttons do not close the dialog themselves, so it stays open
        // while the request runs; each close goes through dismiss(), which also posts the users
        // refresh and leaves the bus.
        mDialog = new MaterialDialog.Builder(mContext)
                .title(mClient.getMacAddress())
                .customView(R.layout.dialog_user_blocked, true)
                .negativeText(R.string.ok)
                .positiveText(R.string.unblock)
                .autoDismiss(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // While a request is pending, a cancel skips dismiss(), so the bus
                        // registration survives and the answer event still reaches this dialog.
                        if (!mBuzy) dismiss();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mMessageText.setText(R.string.users_blocking);
                        mMessageText.setTextColor(mContext.getResources().getColor(R.color.black));
                        setBuzy(true);
                        // Blacklist without the unblocked client
                        List<Client> newBlacklist = Queryable.from(mBlacklist)
                                .where(new Predicate<Client>() {
                                    @Override
                                    public boolean apply(Client client) {
                                        // Entries are matched by MAC address rather than by
                                        // identity, so every entry with the client's MAC is
                                        // dropped and mBlacklist itself is left unchanged; for
                                        // example, [A, B] with the client's MAC equal to A's gives
                                        // [B].
                                        return !client.getMacAddress().equals(mClient.getMacAddress());
                                    }
                                })
                                .toList();
                        BoxApp.getBox().enableMacFilter(BoxProvider.POLICY_BLACK_LIST, newBlacklist);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dismiss();
                    }
                })
                .build();

        // setBuzy() dereferences both cached buttons, so they must be set before onPositive can
        // run.
        mPositiveAction = mDialog.getActionButton(DialogAction.POSITIVE);
        mNegativeAction = mDialog.getActionButton(DialogAction.NEGATIVE);

        View view = mDialog.getCustomView();
        if (view != null) {
            mMessageText = (TextView) view.findViewById(R.id.dialog_client_blocked_message);
        }

        mDialog.show();
    }

    @Subscribe
    public void onEnableMacFilter(final EnableMacFilterErrorEvent event) {
        // On failure the dialog stays open with the buttons enabled again, so the user can retry
        // or close.
        mMessageText.setText(R.string.users_unblock_error);
        mMessageText.setTextColor(mContext.getResources().getColor(R.color.func_red));
        setBuzy(false);
    }

    @Subscribe
    public void onEnableMacFilter(final EnableMacFilterSuccessEvent event) {
        mMessageText.setText(R.string.users_unblock_ok);
        mMessageText.setTextColor(mContext.getResources().getColor(R.color.func_green));
        // mBuzy stays true here, so the buttons stay disabled and a cancel is ignored until the
        // delayed dismiss() runs 1000 ms later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }
}
