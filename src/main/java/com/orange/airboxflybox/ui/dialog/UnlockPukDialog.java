/*
 * Dialog that unlocks a PUK-blocked SIM by sending the PUK together with a new PIN, showing the
 * remaining PUK attempts from the SIM cached in BoxInfo. OK is enabled only while SimTools accepts
 * both fields, and a checkbox toggles masking on both. Sending sets busy and calls unlockPuk, and
 * results arrive on the Otto bus: success closes, a wrong PUK triggers a SIM refresh, and other
 * errors allow a retry. When no PUK attempts remain, the dialog closes and a separate notice says
 * the SIM is permanently locked. The constructor registers on the bus, and dismiss() unregisters.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.sim.SimErrorEvent;
import com.orange.airboxflybox.events.box.sim.SimRetrievedEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukErrorEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukSuccessEvent;
import com.orange.airboxflybox.exception.WrongPukCodeException;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.tools.SimTools;
import com.orange.airboxflybox.tools.UiTools;
import com.squareup.otto.Subscribe;

public class UnlockPukDialog extends SettingsDialog {

    private EditText mPukInput;
    private EditText mNewPinInput;
    private TextView mRemainingAttempts;

    /**
     * Shared by both fields, so editing either one re-checks the pair. Example: a well-formed PUK
     * with a malformed new PIN keeps OK disabled.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pukCode = mPukInput.getText().toString();
            String newPinCode = mNewPinInput.getText().toString();

            // if both check, button is enabled, otherwise disabled
            mPositiveAction.setEnabled(SimTools.isPukWellFormed(pukCode)
                    && SimTools.isPinWellFormed(newPinCode));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing to do;
        }
    };

    public UnlockPukDialog(Activity activity) {
        super(activity, R.string.unlock_sim, R.layout.dialog_unlock_puk_code);
        // Registered at construction and balanced by the unregister in the overriding dismiss().
        BoxApp.getBus().register(this);
    }

    @Override
    public void build() {
        // Replaces the base behaviour with a cancel that closes and unregisters even while busy.
        mBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The keyboard's Done comes here even while OK is disabled (malformed codes
                        // or a check running); each PUK sent may cost an attempt.
                        if (!mPositiveAction.isEnabled()) {
                            return;
                        }
                        // Same sequence as the PIN dialog: a black "verifying" status, then OK
                        // off, then both buttons off through setBuzy.
                        mMessageText.setText(R.string.puk_code_verifying);
                        mMessageText.setTextColor(getColor(R.color.black));
                        mPositiveAction.setEnabled(false);
                        setBuzy(true);

                        // Both codes are read at send time and go to the box in one call.
                        BoxApp.getBox().unlockPuk(mPukInput.getText().toString(), mNewPinInput.getText().toString());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dismiss();
                    }
                });

        mDialog = mBuilder.build();

        View customView = mDialog.getCustomView();
        if (customView != null) {
            mPukInput = (EditText) customView.findViewById(R.id.edt_puk_code);
            mPukInput.addTextChangedListener(mWatcher);

            mNewPinInput = (EditText) customView.findViewById(R.id.edt_new_pin_code);
            mNewPinInput.addTextChangedListener(mWatcher);
            // Only the new PIN field, the second input, turns the keyboard's Done into OK.
            mNewPinInput.setOnEditorActionListener(this);

            mMessageText = (TextView) customView.findViewById(R.id.txt_puk_code_message);
            mRemainingAttempts = (TextView) customView.findViewById(R.id.txt_puk_code_remaining_attempts);

            // The checked state is passed unchanged to UiTools for both fields; what true means
            // for masking is decided there.
            CheckBox checkbox = (CheckBox) mDialog.getCustomView().findViewById(R.id.cb_show_puk_pin);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UiTools.maskEditTextContent(mPukInput, isChecked);
                    UiTools.maskEditTextContent(mNewPinInput, isChecked);
                }
            });

            // With no SIM known, the attempts line is hidden.
            Sim sim = BoxInfo.getInstance().getSim();
            if (sim == null) {
                mRemainingAttempts.setVisibility(View.GONE);
            } else {
                updateRemainingAttempts(sim);
            }
        } else {
            throw new RuntimeException("Should never happen.");
        }

        mDialog.show();
    }

    @Override
    protected void manageElementsDisplay() {
        mDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
    }

    @Subscribe
    public void onUnlockPuk(UnlockPukSuccessEvent event) {
        dismiss();
    }

    @Subscribe
    public void onUnlockPuk(UnlockPukErrorEvent event) {
        // Only a wrong PUK triggers the refresh; other failures show a generic error and re-enable
        // OK.
        if (event.getException() instanceof WrongPukCodeException) {
            // call sim retrieving to update puk code remaining attempts
            BoxApp.getBox().retrieveSim();
        } else {
            displayErrorMessage(R.string.generic_error);
        }
    }

    @Subscribe
    public void onSimRetrieved(SimRetrievedEvent event) {
        // Both fields are cleared after a failed PUK. The shared watcher then re-evaluates OK
        // against the empty texts.
        displayErrorMessage(R.string.puk_code_wrong);
        mPukInput.setText("");
        mNewPinInput.setText("");
        Sim sim = BoxInfo.getInstance().getSim();
        // Example: 5 attempts left updates the line and stays open; 0 closes and shows the
        // permanent-lock notice.
        if (sim.getRemainingPukCodeAttemptCount() > 0) {
            updateRemainingAttempts(sim);
        } else {
            showPermanentlyLockedSim();
        }
    }

    @Subscribe
    public void onSimRetrieved(SimErrorEvent event) {
        displayErrorMessage(R.string.puk_code_wrong);
        mPukInput.setText("");
        mNewPinInput.setText("");
        Sim sim = BoxInfo.getInstance().getSim();
        // If the refresh fails, one PUK attempt is deducted locally. Example: a cached 1 gives 0,
        // which shows the lock notice without storing the new count.
        final int newRemainingAttemptCount = sim.getRemainingPukCodeAttemptCount() - 1;
        if (newRemainingAttemptCount > 0) {
            sim.setRemainingPukCodeAttemptCount(newRemainingAttemptCount);
            updateRemainingAttempts(sim);
        } else {
            showPermanentlyLockedSim();
        }
    }

    private void updateRemainingAttempts(Sim sim) {
        Resources resources = mActivity.getResources();
        final int numberOfAttempts = sim.getRemainingPukCodeAttemptCount();
        String remainingAttemptsText = resources.getQuantityString(R.plurals.remaining_attempts,
                numberOfAttempts, numberOfAttempts);
        mRemainingAttempts.setText(remainingAttemptsText);
    }

    private void showPermanentlyLockedSim() {
        // Closes and unregisters first. The notice is a plain dialog with default auto-dismiss, so
        // its OK button just closes it.
        dismiss();
        new MaterialDialog.Builder(mActivity)
                .title(R.string.sim_locked)
                .content(R.string.sim_permanently_locked)
                .positiveText(R.string.ok)
                .show();
    }

    private int getColor(int colorId) {
        return mActivity.getResources().getColor(colorId);
    }

    @Override
    protected void dismiss() {
        // Unregisters after closing, so this instance no longer receives SIM or unlock events.
        super.dismiss();
        BoxApp.getBus().unregister(this);
    }
}
