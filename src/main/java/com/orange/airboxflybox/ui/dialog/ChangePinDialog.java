/*
 * Dialog for changing the SIM PIN. The OK handler checks both the current and the new PIN with
 * SimTools.isPinWellFormed, refuses an unchanged PIN, and then sends both values through
 * BoxApp.getBox().updatePin. Each of the two fields has its own PinChangeDialogWatcher instance,
 * which re-reads both fields on every edit, so the OK button follows whether both PINs are well
 * formed. A checkbox masks or reveals the two PIN fields together.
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
import com.orange.airboxflybox.tools.SimTools;
import com.orange.airboxflybox.tools.UiTools;

public class ChangePinDialog extends SettingsDialog {

    private static final String TAG = ChangePinDialog.class.getSimpleName();

    private EditText mCurrentPinInput;
    private EditText mNewPinInput;

    public ChangePinDialog(Activity activity) {
        super(activity, R.string.setting_pin_code, R.layout.dialog_setting_pin_code);
    }

    @Override
    public void build() {
        mDialog = mBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

                // Both format checks always run, so a bad current PIN and a bad new PIN each get
                // their own error in the same press. The sameness test runs only when both have
                // passed.
                boolean error = false;

                // Format PIN
                if (!SimTools.isPinWellFormed(mCurrentPinInput.getText().toString())) {
                    mCurrentPinInput.setError(mActivity.getString(R.string.error_pin_format));
                    error = true;
                }
                if (!SimTools.isPinWellFormed(mNewPinInput.getText().toString())) {
                    mNewPinInput.setError(mActivity.getString(R.string.error_pin_format));
                    error = true;
                }

                // Check that the new PIN is different
                if (!error && mCurrentPinInput.getText().toString().equals(mNewPinInput.getText().toString())) {
                    mNewPinInput.setError(mActivity.getString(R.string.error_same_pin));
                    error = true;
                }

                // Send Request
                if (!error) {
                    // setBuzy(true) precedes the request; the watchers stop changing the OK button
                    // while mBuzy is set.
                    setBuzy(true);
                    BoxApp.getBox().updatePin(mCurrentPinInput.getText().toString(), mNewPinInput.getText().toString());
                    UiTools.hideSoftKeyboard(mNewPinInput);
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
        mCurrentPinInput = (EditText) mDialog.getCustomView().findViewById(R.id.edt_current_pin);
        // This watcher is attached before mNewPinInput is assigned on the next line, which is why
        // the watcher guards against null fields.
        mCurrentPinInput.addTextChangedListener(new PinChangeDialogWatcher());
        mNewPinInput = (EditText) mDialog.getCustomView().findViewById(R.id.edt_new_pin);
        mNewPinInput.setOnEditorActionListener(this);
        // A separate instance, but every instance reads both fields, so an edit in either field
        // updates the button from the pair.
        mNewPinInput.addTextChangedListener(new PinChangeDialogWatcher());
        CheckBox checkbox = (CheckBox) mDialog.getCustomView().findViewById(R.id.cb_show_pin);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiTools.maskEditTextContent(mCurrentPinInput, isChecked);
                UiTools.maskEditTextContent(mNewPinInput, isChecked);
            }
        });
    }

    @Override
    protected void manageElementsDisplay() {
        UiTools.showSoftKeyboard(mActivity);
    }

    /**
     * TextWatcher shared by both PIN fields. It ignores which field changed and recomputes the OK
     * state from both fields each time.
     */
    private class PinChangeDialogWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // While busy the button keeps its state, so an edit made after sending cannot
            // re-enable OK.
            if (!mBuzy) {

                // Views may not be ready yet
                if (mNewPinInput == null || mCurrentPinInput == null || mPositiveAction == null) {
                    return;
                }

                // Positive button is enabled only when both PINs are well formed.
                boolean valid = SimTools.isPinWellFormed(mCurrentPinInput.getText().toString());
                valid = valid && SimTools.isPinWellFormed(mNewPinInput.getText().toString());
                if (valid) {
                    mPositiveAction.setEnabled(true);
                } else {
                    mPositiveAction.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
