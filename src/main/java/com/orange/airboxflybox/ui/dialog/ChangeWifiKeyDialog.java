/*
 * Dialog that sets the WPA2 key of either the main or the guest Wi-Fi network, chosen by the
 * isMainWifi flag. The constructor keeps the network's current auth mode and key. build() wires
 * the OK handler, the WPA2 switch and the key watcher, and manageElementsDisplay() then lays out
 * the start state. A network not yet on WPA2 starts with an unchecked switch and the key widgets
 * hidden. A network already on WPA2 has the switch hidden and the key shown. displayKey() shows or
 * hides the key widgets and sets OK to match, and both update calls send WiFiAuthMode.WPA2 with
 * the typed key.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.model.wifi.WiFiAuthMode;
import com.orange.airboxflybox.tools.UiTools;
import com.orange.airboxflybox.tools.WiFiTools;

public class ChangeWifiKeyDialog extends SettingsDialog {

    private static final String TAG = ChangeWifiKeyDialog.class.getSimpleName();

    private LinearLayout mWpaLayout;
    private SwitchCompat mWpa2Switch;

    /**
     * Picks updateMainWiFiKey over updateGuestWiFiKey when OK is pressed.
     */
    private boolean isMain = false;

    private WiFiAuthMode mAuthMode;
    private EditText mKeyInput;
    private TextView mOtherSecurityMsg;
    private CheckBox mShowKeyCheckbox;
    private TextView mNoticeChangeKey;
    /**
     * Key used to prefill the input. When it is null the field keeps its layout content.
     */
    private String mKey;

    public ChangeWifiKeyDialog(Activity activity, final int authMode, String key, boolean isMainWifi, final int titleResId) {
        super(activity, titleResId, R.layout.dialog_setting_wifi_key);
        // Wraps the raw auth-mode id so that manageElementsDisplay() can compare its id and read
        // its label resource.
        mAuthMode = new WiFiAuthMode(authMode);
        mKey = key;
        isMain = isMainWifi;
    }

    @Override
    public void build() {
        mDialog = mBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

                // Only the key format is checked here, not the switch. OK is disabled whenever
                // displayKey(false) hides the key widgets, and the watcher ignores the hidden
                // field.
                if (!WiFiTools.isWiFiKeyWellFormed(mKeyInput.getText().toString())) {
                    mKeyInput.setError(mActivity.getString(R.string.error_wifi_key_format));
                } else {
                    setBuzy(true);
                    // The request always carries WPA2 as the auth mode, whatever mAuthMode holds.
                    if (isMain) {
                        BoxApp.getBox().updateMainWiFiKey(WiFiAuthMode.WPA2, mKeyInput.getText().toString());
                    } else {
                        BoxApp.getBox().updateGuestWiFiKey(WiFiAuthMode.WPA2, mKeyInput.getText().toString());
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
        mWpaLayout = (LinearLayout) mDialog.getCustomView().findViewById(R.id.ll_wpa2);
        mWpa2Switch = (SwitchCompat) mDialog.getCustomView().findViewById(R.id.switch_wpa2);
        mWpa2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on calls displayKey(true), which enables OK without checking
                // the key length. The watcher re-checks on the next edit, and onPositive still
                // checks the format.
                displayKey(isChecked);
            }
        });
        mOtherSecurityMsg = (TextView) mDialog.getCustomView().findViewById(R.id.tv_other_security_msg);
        mKeyInput = (EditText) mDialog.getCustomView().findViewById(R.id.edt_key);
        mKeyInput.setOnEditorActionListener(this);
        mKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visibility test stops a hidden key field from re-enabling OK while WPA2 is
                // off.
                if (!mBuzy && mKeyInput.getVisibility() == View.VISIBLE) {
                    // Checks length only. A key one character shorter than WIFI_KEY_MIN_LENGTH
                    // disables OK. The full format is checked in onPositive.
                    mPositiveAction.setEnabled(s.toString().length() >= WiFiTools.WIFI_KEY_MIN_LENGTH);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mShowKeyCheckbox = (CheckBox) mDialog.getCustomView().findViewById(R.id.cb_show_key);
        mNoticeChangeKey = (TextView) mDialog.getCustomView().findViewById(R.id.tv_notice_change_key);

    }

    @Override
    protected void manageElementsDisplay() {
        // OK starts disabled; the displayKey call below then sets its working state.
        mPositiveAction.setEnabled(false);

        // If WiFi type is already WPA2, the switch cannot be changed.
        if (mAuthMode.getId() != WiFiAuthMode.WPA2) {
            mOtherSecurityMsg.setText(String.format(mActivity.getString(R.string.other_security_msg), mActivity.getString(mAuthMode.getLabelResId())));
            mOtherSecurityMsg.setVisibility(View.VISIBLE);

            // uncheck wpa2 switch
            mWpa2Switch.setChecked(false);
            // displayKey(false) is called directly because setChecked only fires the switch
            // listener when the state actually changes. An already-unchecked switch would
            // otherwise leave the key widgets as laid out.
            displayKey(false);

        } else { // already WPA2
            mWpa2Switch.setChecked(true);
            displayKey(true);

            // When the network is already on WPA2 there is nothing to switch, so the switch row is
            // hidden and the key stays editable.
            mWpaLayout.setVisibility(View.GONE);
            mWpa2Switch.setVisibility(View.GONE);
        }

        // Runs after displayKey so the watcher sees the final visibility. In the WPA2 case setText
        // fires the watcher, and a prefilled key shorter than WIFI_KEY_MIN_LENGTH disables OK
        // again. In the other case the field is hidden and OK stays disabled.
        if (mKey != null) {
            mKeyInput.setText(mKey);
            // Puts the cursor after the prefilled key.
            mKeyInput.setSelection(mKeyInput.getText().length());
        }

        mShowKeyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiTools.maskEditTextContent(mKeyInput, isChecked);
            }
        });
    }

    /**
     * true shows the key widgets and enables the positive button. false hides them and disables
     * the button, as no key is sent without WPA2.
     */
    private void displayKey(boolean displayed) {
        if (displayed) {
            mPositiveAction.setEnabled(true);
            mOtherSecurityMsg.setVisibility(View.GONE);
            mKeyInput.setVisibility(View.VISIBLE);
            mShowKeyCheckbox.setVisibility(View.VISIBLE);
            mNoticeChangeKey.setVisibility(View.VISIBLE);
        } else {
            mPositiveAction.setEnabled(false);
            mOtherSecurityMsg.setVisibility(View.VISIBLE);
            mKeyInput.setVisibility(View.GONE);
            mShowKeyCheckbox.setVisibility(View.GONE);
            mNoticeChangeKey.setVisibility(View.GONE);
        }
    }
}
