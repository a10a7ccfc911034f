/*
 * PIN entry dialog that asks the box to unlock the SIM and shows the remaining attempts from the
 * SIM cached in BoxInfo. OK stays disabled until SimTools accepts the typed PIN. Sending sets busy
 * and calls unlockPin, and the result comes back on the Otto bus: success closes the dialog, a
 * wrong PIN triggers a SIM refresh, and other errors show a message that allows a retry. After the
 * refresh, the field is cleared and the count updated; once no attempts are left, this dialog
 * closes and a PUK dialog opens. The constructor registers on the bus, and dismiss() unregisters.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.sim.SimErrorEvent;
import com.orange.airboxflybox.events.box.sim.SimRetrievedEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPinErrorEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPinSuccessEvent;
import com.orange.airboxflybox.exception.WrongPinCodeException;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.tools.SimTools;
import com.squareup.otto.Subscribe;

public class UnlockPinDialog extends SettingsDialog {

    private TextView mRemainingAttempts;
    private EditText mPinInput;

    /**
     * Attached only to mPinInput and reads that field directly rather than the s argument.
     */
    private TextWatcher mPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // by default, button is disabled; check its state while user is typing
            if (SimTools.isPinWellFormed(mPinInput.getText().toString())) {
                mPositiveAction.setEnabled(true);
            } else {
                mPositiveAction.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing to do
        }
    };

    public UnlockPinDialog(Activity activity) {
        super(activity, R.string.unlock_sim, R.layout.dialog_unlock_pin_code);
        // Registered as soon as the dialog is constructed, so events can arrive before show();
        // this is balanced by the unregister in the overriding dismiss().
        BoxApp.getBus().register(this);
    }

    @Override
    public void build() {
        // This cancel listener calls dismiss() without the busy check used by the base listener.
        mBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The keyboard's Done comes here even while OK is disabled (malformed PIN
                        // or a check running); each PIN sent may cost an attempt.
                        if (!mPositiveAction.isEnabled()) {
                            return;
                        }
                        // The status turns black while verifying. OK is disabled here and again
                        // through setBuzy(true), which also disables Cancel.
                        mMessageText.setText(R.string.pin_code_verifying);
                        mMessageText.setTextColor(getColor(R.color.black));
                        mPositiveAction.setEnabled(false);
                        setBuzy(true);

                        // The PIN is read from the field at the moment of sending.
                        BoxApp.getBox().unlockPin(mPinInput.getText().toString());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dismiss();
                    }
                });

        mDialog = mBuilder.build();

        // build() depends on the layout's views. A missing custom view throws at once instead of
        // leaving the fields null.
        View customView = mDialog.getCustomView();
        if (customView != null) {
            mPinInput = (EditText) customView.findViewById(R.id.edt_pin_code);
            mPinInput.addTextChangedListener(mPinWatcher);
            mPinInput.setOnEditorActionListener(this);

            mMessageText = (TextView) customView.findViewById(R.id.txt_pin_code_message);
            mRemainingAttempts = (TextView) customView.findViewById(R.id.txt_pin_code_remaining_attempts);

            // With no SIM known yet, the attempts line is hidden rather than showing a count.
            Sim sim = BoxInfo.getInstance().getSim();
            if (sim == null) {
                mRemainingAttempts.setVisibility(View.GONE);
            } else {
                updateRemainingAttempts(sim);
            }
        } else {
            throw new RuntimeException("Should never happen.");
        }
    }

    @Override
    protected void manageElementsDisplay() {
        // Only relabels the positive button to OK. It runs from show() and each time busy is
        // cleared.
        mDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
    }

    @Subscribe
    public void onUnlockPin(UnlockPinSuccessEvent event) {
        dismiss();
    }

    @Subscribe
    public void onUnlockPin(UnlockPinErrorEvent event) {
        // Only a wrong PIN leads to the refresh, whose result is handled in onSimRetrieved. Any
        // other failure ends busy with a generic message.
        if (event.getException() instanceof WrongPinCodeException) {
            // call sim retrieving to update pin code remaining attempts
            BoxApp.getBox().retrieveSim();
        } else {
            displayErrorMessage(R.string.generic_error);
        }
    }

    /**
     * Expects BoxInfo to hold a non-null SIM after the refresh. Example: 2 attempts left shows "2"
     * and stays open; 0 closes this dialog and opens the PUK dialog.
     */
    @Subscribe
    public void onSimRetrieved(SimRetrievedEvent event) {
        // displayErrorMessage re-enables OK. Clearing the field then runs the watcher again, so OK
        // ends up following SimTools' verdict on empty text.
        displayErrorMessage(R.string.pin_code_wrong);
        mPinInput.setText("");
        Sim sim = BoxInfo.getInstance().getSim();
        if (sim.getRemainingPinCodeAttemptCount() > 0) {
            updateRemainingAttempts(sim);
        } else {
            dismiss();
            new UnlockPukDialog(mActivity).show();
        }
    }

    @Subscribe
    public void onSimRetrieved(SimErrorEvent event) {
        displayErrorMessage(R.string.pin_code_wrong);
        mPinInput.setText("");
        Sim sim = BoxInfo.getInstance().getSim();
        // When the refresh fails, one attempt is assumed to be used up locally. Example: a cached
        // 3 becomes 2 and is stored and shown; a cached 1 gives 0, which switches to the PUK
        // dialog without storing it.
        final int newRemainingAttemptCount = sim.getRemainingPinCodeAttemptCount() - 1;
        if (newRemainingAttemptCount > 0) {
            sim.setRemainingPinCodeAttemptCount(newRemainingAttemptCount);
            updateRemainingAttempts(sim);
        } else {
            dismiss();
            new UnlockPukDialog(mActivity).show();
        }
    }

    private void updateRemainingAttempts(Sim sim) {
        Resources resources = mActivity.getResources();
        final int numberOfAttempts = sim.getRemainingPinCodeAttemptCount();
        // The count chooses the plural form and is also passed as the format argument.
        String remainingAttemptsText = resources.getQuantityString(R.plurals.remaining_attempts,
                numberOfAttempts, numberOfAttempts);
        mRemainingAttempts.setText(remainingAttemptsText);
    }

    private int getColor(int colorId) {
        return mActivity.getResources().getColor(colorId);
    }

    @Override
    protected void dismiss() {
        // The bus unregister comes after closing, so no further SIM or unlock events reach this
        // instance.
        super.dismiss();
        BoxApp.getBus().unregister(this);
    }
}
