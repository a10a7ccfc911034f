/*
 * Dialog that shows a Wi-Fi network's key and security type and can share them as plain text.
 * show() titles the dialog with the SSID, then fills in the key and a readable security label. The
 * neutral button leads to share(), which puts the SSID and key into an ACTION_SEND intent opened
 * through a chooser. Each call to show() builds a new dialog from the current AbstractWiFi values.
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.wifi.AbstractWiFi;
import com.orange.airboxflybox.model.wifi.WiFiAuthMode;

public class DisplayWiFiKeyDialog {

    private AbstractWiFi mWiFi;
    private Context mContext;

    public DisplayWiFiKeyDialog(final Context context, final AbstractWiFi wifi) {
        mContext = context;
        mWiFi = wifi;
    }

    public void show() {
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(mContext.getString(R.string.wifi_key_for, mWiFi.getSsid()))
                .customView(R.layout.dialog_display_wifi_key, true)
                .neutralText(R.string.share)
                .positiveText(R.string.close)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Only the neutral Share button gets its own handling in this callback.
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        share();
                    }
                })
                .build();
        View view = dialog.getCustomView();
        if (view != null) {
            TextView keyTextView = (TextView) view.findViewById(R.id.txt_wifi_key);
            TextView securityTextView = (TextView) view.findViewById(R.id.txt_wifi_security);
            keyTextView.setText(mWiFi.getKey());
            securityTextView.setText(formatSecurity());
        }
        dialog.show();
    }

    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The dialog title string doubles as the message subject. The body carries both the SSID
        // and the key as plain text.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.wifi_key_for, mWiFi.getSsid()));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_wifi_key_body, mWiFi.getSsid(), mWiFi.getKey()));
        // createChooser makes the user pick the receiving app each time rather than using a stored
        // default.
        mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getString(R.string.share_using)));
    }

    private String formatSecurity() {
        // Turns the stored auth-mode id into its label resource, the same lookup
        // ChangeWifiKeyDialog uses for its security message.
        WiFiAuthMode authMode = new WiFiAuthMode(mWiFi.getAuthMode());
        return mContext.getResources().getString(authMode.getLabelResId());
    }

}
