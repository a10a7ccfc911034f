/*
 * Base class for settings dialogs with a custom layout, Save and Cancel buttons, and a status text
 * line. Subclasses implement build(), which must create mDialog from mBuilder and set
 * mMessageText, and manageElementsDisplay(), which adjusts the buttons. show() runs build(), takes
 * the action buttons, disables the positive one and then shows the dialog. While busy, both
 * buttons are disabled and cancel and Done are ignored. Success and fatal errors close the dialog
 * after a delay, posted on a Handler.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.tools.UiTools;

public abstract class SettingsDialog implements TextView.OnEditorActionListener {

    /**
     * Time a success or final error message stays visible before the delayed dismiss() runs.
     */
    protected static final int MSG_DISPLAY_DELAY = 2000; // ms

    protected MaterialDialog.Builder mBuilder;
    protected MaterialDialog mDialog;
    /**
     * True between setBuzy(true) and setBuzy(false); while set, the base cancel listener and
     * onEditorAction do nothing.
     */
    protected boolean mBuzy;
    /**
     * Must be assigned by the subclass's build() before any display method runs, or those methods
     * fail on a null view.
     */
    protected TextView mMessageText;
    protected Activity mActivity;
    protected View mPositiveAction;
    protected View mNegativeAction;
    /**
     * Created with no arguments, so it uses the Looper of the thread that constructs the dialog,
     * and delayed dismisses run on that thread.
     */
    protected Handler mHandler;

    public SettingsDialog(Activity activity, String title, int layoutId) {
        mBuilder = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(layoutId, true)
                .autoDismiss(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling is ignored while a request is running, so the dialog stays
                        // open until its result arrives.
                        if (!mBuzy) {
                            dismiss();
                        }
                    }
                })
                .buttonRippleColorRes(R.color.accent_fallback)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel);
        mActivity = activity;
        mHandler = new Handler();
    }

    public SettingsDialog(Activity activity, int titleId, int layoutId) {
        this(activity, activity.getResources().getString(titleId), layoutId);
    }

    /**
     * build() must come first because it creates mDialog. The positive button starts disabled
     * until the subclass enables it, and manageElementsDisplay() runs before the dialog appears.
     */
    public void show() {
        build();
        mPositiveAction = mDialog.getActionButton(DialogAction.POSITIVE);
        mNegativeAction = mDialog.getActionButton(DialogAction.NEGATIVE);
        mPositiveAction.setEnabled(false);
        manageElementsDisplay();
        mDialog.show();
    }

    protected abstract void build();

    protected abstract void manageElementsDisplay();

    protected void dismiss() {
        // The keyboard is hidden first. The null check lets dismiss() run even when build() never
        // set mDialog.
        UiTools.hideSoftKeyboard(mActivity);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows green text and schedules dismiss() after MSG_DISPLAY_DELAY; the buttons keep their
     * state in the meantime.
     */
    protected void displaySuccessMessage(int stringId) {
        mMessageText.setVisibility(View.VISIBLE);
        mMessageText.setText(stringId);
        mMessageText.setTextColor(mActivity.getResources().getColor(R.color.func_green));

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, MSG_DISPLAY_DELAY);
    }

    /**
     * Same delayed close as the success path, but with red text given as a ready string.
     */
    protected void displayErrorMessageThenDismiss(String msg) {
        displayError(msg);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, MSG_DISPLAY_DELAY);
    }

    /**
     * For errors the user can retry. It clears busy, which re-enables both buttons and reruns
     * manageElementsDisplay(), shows red text, and then sets the positive button enabled again.
     */
    protected void displayErrorMessage(int stringId) {
        setBuzy(false);
        displayError(mActivity.getString(stringId));
        mPositiveAction.setEnabled(true);
    }

    private void displayError(String msg) {
        mMessageText.setVisibility(View.VISIBLE);
        mMessageText.setText(msg);
        mMessageText.setTextColor(mActivity.getResources().getColor(R.color.func_red));
    }

    /**
     * Both buttons follow the flag. manageElementsDisplay() runs only when leaving the busy state,
     * so subclasses can restore their button setup.
     */
    protected void setBuzy(boolean buzy) {
        this.mBuzy = buzy;
        mPositiveAction.setEnabled(!buzy);
        mNegativeAction.setEnabled(!buzy);

        if (!mBuzy) {
            manageElementsDisplay();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard Done action is consumed, acting as the positive button, except while a
        // request is on its way; other actions keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!mBuzy) {
                mPositiveAction.performClick();
            }
            // Done is reported as handled even while busy, so the editor does not pass it on.
            handled = true;
        }
        return handled;
    }
}
