/*
 * Shows the details of a connected client: its name as the title, then its SSID, MAC and IP
 * address. When the box ACL status equals UsersActivity.ACL_BLACKLIST, it also offers a block
 * button. Blocking disables the buttons and sends the box the current blacklist with this client
 * appended, under the black-list policy. The box answers through bus events: an error re-enables
 * the buttons with a red message, and success shows a green message and dismisses after one
 * second. The bus registration made in show() lasts until the inherited dismiss().
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.user.EnableMacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.EnableMacFilterSuccessEvent;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.provider.BoxProvider;
import com.orange.airboxflybox.ui.UsersActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UserConnectedDialog extends UserGenericDialog {


    public UserConnectedDialog(Context context, Client client, List<Client> blacklist, int boxAcl) {
        super(context, client, blacklist, boxAcl);
    }

    public void show() {
        // Registration must happen before the request is sent, or the box's answer event would not
        // reach this dialog.
        BoxApp.getBus().register(this);

        // autoDismiss is off so that pressing block leaves the dialog open until the answer
        // arrives.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(mClient.getName())
                .customView(R.layout.dialog_user_connected, true)
                .negativeText(R.string.close)
                .autoDismiss(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling while busy does not dismiss, which keeps the subscription for
                        // the pending answer.
                        if (!mBuzy) dismiss();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mMessageText.setText(R.string.users_blocking);
                        mMessageText.setTextColor(mContext.getResources().getColor(R.color.black));
                        setBuzy(true);
                        // The list is copied first, so the caller's mBlacklist is not modified by
                        // adding the client.
                        List<Client> newBlacklist = new ArrayList<>();
                        newBlacklist.addAll(mBlacklist);
                        newBlacklist.add(mClient);
                        // The full list, not only the new entry, is sent with the black-list
                        // policy.
                        BoxApp.getBox().enableMacFilter(BoxProvider.POLICY_BLACK_LIST, newBlacklist);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dismiss();
                    }
                });

        // The block button is only offered for ACL status 2
        if (mBoxAcl == UsersActivity.ACL_BLACKLIST) {
                builder.positiveText(R.string.block);
        }

        mDialog = builder.build();

        // The positive button is looked up only when it was added, because onPositive can only
        // fire in that case; otherwise mPositiveAction stays as it was.
        if (mBoxAcl == UsersActivity.ACL_BLACKLIST) {
            mPositiveAction = mDialog.getActionButton(DialogAction.POSITIVE);
        }
        mNegativeAction = mDialog.getActionButton(DialogAction.NEGATIVE);

        View view = mDialog.getCustomView();
        if (view != null) {
            mMessageText = (TextView) view.findViewById(R.id.dialog_client_connected_message);

            TextView ssidTitleTv = (TextView) view.findViewById(R.id.dialog_client_ssid_title);
            TextView ssidTv = (TextView) view.findViewById(R.id.dialog_client_ssid);

            // TextUtils.isEmpty treats null and "" alike, so a client with no SSID hides both the
            // label and the value, while any non-empty SSID shows both.
            if (TextUtils.isEmpty(mClient.getAssociatedSsid())) {
                ssidTitleTv.setVisibility(View.GONE);
                ssidTv.setVisibility(View.GONE);
            }
            else {
                ssidTitleTv.setVisibility(View.VISIBLE);
                ssidTv.setVisibility(View.VISIBLE);
                ssidTv.setText(mClient.getAssociatedSsid());
            }

            TextView macTv = (TextView) view.findViewById(R.id.dialog_client_mac);
            // MAC and IP are always filled in, whatever the ACL status.
            macTv.setText(mClient.getMacAddress());

            TextView ipTv = (TextView) view.findViewById(R.id.dialog_client_ip);
            ipTv.setText(mClient.getIpAddress());
        }

        mDialog.show();
    }

    @Subscribe
    public void onEnableMacFilter(final EnableMacFilterErrorEvent event) {
        // The dialog stays open and the buttons are enabled again, so the user can retry or close.
        mMessageText.setText(R.string.users_block_error);
        mMessageText.setTextColor(mContext.getResources().getColor(R.color.func_red));
        setBuzy(false);
    }

    @Subscribe
    public void onEnableMacFilter(final EnableMacFilterSuccessEvent event) {
        mMessageText.setText(R.string.users_block_ok);
        mMessageText.setTextColor(mContext.getResources().getColor(R.color.func_green));
        // mBuzy is left true, so the buttons stay disabled and cancel is ignored during the 1000
        // ms before dismissal.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

}
