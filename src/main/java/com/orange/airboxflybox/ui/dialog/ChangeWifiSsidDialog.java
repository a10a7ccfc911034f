/*
 * Dialog that renames the main or the guest Wi-Fi network, chosen by the main flag. build()
 * prefills the current SSID and wires an OK handler that trims the input and sends it through
 * updateMainWiFiSsid or updateGuestWiFiSsid. A text watcher and manageElementsDisplay() keep OK
 * enabled only while the trimmed text is non-empty.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.tools.UiTools;

public class ChangeWifiSsidDialog extends SettingsDialog implements TextView.OnEditorActionListener {

    private static final String TAG = ChangeWifiSsidDialog.class.getSimpleName();

    private EditText mSsidInput;
    private boolean isMainSsid = false;
    private String mSsid;

    public ChangeWifiSsidDialog(Activity activity, String ssid, boolean main) {
        super(activity, R.string.setting_wifi_ssid_title, R.layout.dialog_setting_wifi_ssid);
        mSsid = ssid;
        isMainSsid = main;
    }

    @Override
    public void build() {
        mDialog = mBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Blank input is refused: "   " trims to length 0 and gets the empty-SSID error.
                if (mSsidInput.getText().toString().trim().length() == 0) {
                    mSsidInput.setError(mActivity.getString(R.string.error_ssid_empty));
                } else {
                    setBuzy(true);
                    if (isMainSsid) {
                        // Leading and trailing spaces are dropped, so "  Home " is sent as "Home".
                        // Inner spaces are kept.
                        BoxApp.getBox().updateMainWiFiSsid(mSsidInput.getText().toString().trim());
                    } else {
                        BoxApp.getBox().updateGuestWiFiSsid(mSsidInput.getText().toString().trim());
                    }
                    dismiss();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dismiss();
            }
        }).build();

        // References
        mMessageText = (TextView) mDialog.getCustomView().findViewById(R.id.tv_message);
        mSsidInput = (EditText) mDialog.getCustomView().findViewById(R.id.edt_ssid);
        mSsidInput.setOnEditorActionListener(this);
        // Prefilled before the watcher is added, so this setText does not touch the OK button;
        // manageElementsDisplay() sets its first state instead.
        mSsidInput.setText(mSsid);
        // Puts the cursor after the existing name.
        mSsidInput.setSelection(mSsidInput.getText().length());
        mSsidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If request is sending, OK button is left unchanged.
                if (!mBuzy) {
                    mPositiveAction.setEnabled(s.toString().trim().length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void manageElementsDisplay() {
        UiTools.showSoftKeyboard(mActivity);
        // Sets the starting OK state, which the watcher could not do because the prefill happened
        // before it was attached. A blank current SSID starts with OK disabled.
        mPositiveAction.setEnabled(mSsidInput.getText().toString().trim().length() > 0);
    }
}
