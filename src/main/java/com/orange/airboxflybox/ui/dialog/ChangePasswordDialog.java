/*
 * Dialog that lets the user change the box admin password. build() hooks the inherited builder to
 * an OK handler that checks the new password locally, then hands the current and new values to
 * BoxApp.getBox().updatePassword under the admin user name. A text watcher keeps OK enabled only
 * while the new-password field holds non-blank text. A checkbox masks or reveals both fields
 * together. The button callbacks and the watcher read input fields that build() assigns, so
 * build() has to run before any of them fire.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.tools.UiTools;

public class ChangePasswordDialog extends SettingsDialog {

    private static final String TAG = ChangePasswordDialog.class.getSimpleName();
    private EditText mCurrentPasswordInput;
    private EditText mNewPasswordInput;

    public ChangePasswordDialog(Activity activity) {
        super(activity, R.string.setting_admin_password, R.layout.dialog_setting_admin_password);
    }

    @Override
    public void build() {
        mDialog = mBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The checks run in order and each one depends on the one before. If the format
                // fails, the sameness test is skipped, so one press sets at most one error on the
                // new-password field.
                boolean error = false;

                // Format Password
                if (!isPasswordWellFormed(mNewPasswordInput.getText().toString())) {
                    mNewPasswordInput.setError(mActivity.getString(R.string.error_password_format));
                    error = true;
                }

                // Check that the new password is different
                if (!error && mCurrentPasswordInput.getText().toString().equals(mNewPasswordInput.getText().toString())) {
                    mNewPasswordInput.setError(mActivity.getString(R.string.error_same_password));
                    error = true;
                }

                // Send Request
                if (!error) {
                    // setBuzy(true) is called before the request goes out; the watcher leaves the
                    // OK button alone while mBuzy is set.
                    setBuzy(true);
                    // Only the new password goes through the format rule. The current one is sent
                    // as typed, checked only by the sameness test above.
                    BoxApp.getBox().updatePassword(mActivity.getString(R.string.admin_username), mCurrentPasswordInput.getText().toString(), mNewPasswordInput.getText().toString());
                    UiTools.hideSoftKeyboard(mNewPasswordInput);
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
        mCurrentPasswordInput = (EditText) mDialog.getCustomView().findViewById(R.id.edt_current_password);
        mNewPasswordInput = (EditText) mDialog.getCustomView().findViewById(R.id.edt_new_password);
        mNewPasswordInput.setOnEditorActionListener(this);
        mNewPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If request is sending, positive button is left unchanged.
                if (!mBuzy) {
                    // Only non-blank content is needed to enable OK. The format rule is applied on
                    // press, so "a:b" enables the button but is then rejected by onPositive.
                    mPositiveAction.setEnabled(s.toString().trim().length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        CheckBox checkbox = (CheckBox) mDialog.getCustomView().findViewById(R.id.cb_show_password);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both inputs get the same checked state, so they are always masked or revealed
                // together.
                UiTools.maskEditTextContent(mCurrentPasswordInput, isChecked);
                UiTools.maskEditTextContent(mNewPasswordInput, isChecked);
            }
        });
    }

    @Override
    protected void manageElementsDisplay() {
        UiTools.showSoftKeyboard(mActivity);
    }

    private boolean isPasswordWellFormed(String password) {
        boolean isValid = false;
        // matches() needs the whole string to fit: 0 to 15 characters, none of them one of " % & '
        // + , : ; < > ?. For example "box42" passes, "box:42" fails on the colon and any
        // 16-character string fails on length. The empty string also matches.
        String expression = "[^\"%&'+,:;<>?]{0,15}";
        if (password.matches(expression)) {
            isValid = true;
        }
        return isValid;
    }
}
