/*
 * Asks for the password of an extender Wi-Fi network and submits it to the box with
 * connectToHotspot, swapping the form for a progress view. When the box reports an
 * ExtenderConnectionEvent, a timer asks for the connection status every 10 seconds, up to three
 * times. A connected status records the SSID in BoxInfo, posts ExtenderUpdatedEvent, dismisses the
 * dialog and finishes the activity. A failed or still-pending status after the last poll shows an
 * error and dismisses. mPollingNum is shared between the timer thread, which increments it, and
 * the status handler, which compares it against the maximum.
 */
package com.orange.airboxflybox.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionStatusErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionStatusRetrievedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderUpdatedEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Extender;
import com.orange.airboxflybox.model.StateAndConnectivity;
import com.orange.airboxflybox.tools.Log;
import com.orange.airboxflybox.tools.UiTools;
import com.orange.airboxflybox.ui.WifiExtenderActivity;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class WifiExtenderPasswordDialog extends SettingsDialog {

    private static final String TAG = "WifiExtenderDialog";

    private CheckBox mDisplayPassword;
    private EditText mWifiPassword;
    private Extender mCurrentWifiToConnect;
    private LinearLayout mProgressLayout;
    private Timer mPollingTimer;
    /**
     * Both the delay before the first poll and the gap between polls, in milliseconds.
     */
    private static final int POLLING_TIMER_PERIOD = 10000;
    /**
     * Number of status requests sent before polling ends.
     */
    private static final int POLLING_MAX_TIMES = 3;
    private int mPollingNum = 0;
    private String mSsidConnection;

    public WifiExtenderPasswordDialog(Activity activity, Extender wifi) {
        super(activity, wifi.getSsid(), R.layout.dialog_extender_network_credential);

        mActivity = activity;
        mCurrentWifiToConnect = wifi;
        // Registration in the constructor means bus events are handled from construction on,
        // before build() or show(); dismiss() unregisters.
        BoxApp.getBus().register(this);
    }

    @Override
    public void build() {
        mDialog = mBuilder
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // The keyboard's Done comes here even while the button is disabled
                        // (blank password).
                        if (!mPositiveAction.isEnabled()) {
                            return;
                        }
                        // The password is sent as typed; trimming is used only for the enable
                        // check below.
                        UiTools.hideSoftKeyboard(mWifiPassword);
                        setBuzy(true);
                        BoxApp.getBox().connectToHotspot(mCurrentWifiToConnect.getSsid(),
                                mCurrentWifiToConnect.getSecurityMode(),
                                mWifiPassword.getText().toString());
                        // The form is swapped for the progress layout while the connection runs.
                        mMessageText.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.VISIBLE);
                        setFormVisibilityToGone();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        dismiss();
                    }
                })
                .build();

        mMessageText = (TextView) mDialog.getCustomView().findViewById(R.id.tv_message);
        mDisplayPassword = (CheckBox) mDialog.getCustomView().findViewById(R.id.cb_extender_wifi_display_pwd);
        mWifiPassword = (EditText) mDialog.getCustomView().findViewById(R.id.edt_extender_wifi_password);
        mWifiPassword.setOnEditorActionListener(this);

        mWifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank password such as "  " trims to length 0 and disables the button. While
                // busy the check is skipped, so typing cannot re-enable it during a request.
                if (!mBuzy) mPositiveAction.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiTools.maskEditTextContent(mWifiPassword, isChecked);
            }
        });

        mProgressLayout = (LinearLayout) mDialog.getCustomView().findViewById(R.id.la_progress);
    }

    @Override
    protected void manageElementsDisplay() {
        UiTools.showSoftKeyboard(mActivity);
    }


    @Subscribe
    public void onExtenderConnectionEvent(ExtenderConnectionEvent e) {
        Log.d(TAG, "Extender connection request received to connect to " +e.getSsid());
        // The SSID is kept for the BoxInfo update on success and for the error message.
        mSsidConnection = e.getSsid();
        // A new Timer is made for each connection event; the first run comes after 10000 ms and
        // the rest follow every 10000 ms.
        mPollingTimer = new Timer();
        mPollingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Trace: the runs at 10 s, 20 s and 30 s raise the count to 1, 2 and 3 and each
                // sends a request; the run at 40 s finds 3, stops the task and resets the count to
                // 0.
                if (mPollingNum < POLLING_MAX_TIMES) {
                    // Counted before the request, so its answer sees the count that includes it.
                    mPollingNum ++;
                    BoxApp.getBox().retrieveExtenderConnectionStatus();
                } else {
                    // TimerTask.cancel() stops only this task from running again.
                    cancel();
                    mPollingNum = 0;
                }
            }
        }, POLLING_TIMER_PERIOD, POLLING_TIMER_PERIOD);
    }


    @Subscribe
    public void onExtenderConnectionErrorEvent(ExtenderConnectionErrorEvent e) {
        Log.d(TAG, "Extender connection error");
        // Both the form and the progress view are hidden, so only the error message remains.
        setFormVisibilityToGone();
        mProgressLayout.setVisibility(View.GONE);
        displayErrorMessageThenDismiss(mActivity.getString(R.string.error_extender_connect));
    }


    /**
     * A status check that fails ends the polls as a failed connection request does.
     */
    @Subscribe
    public void onExtenderConnectionStatusErrorEvent(ExtenderConnectionStatusErrorEvent e) {
        mPollingTimer.cancel();
        // null is passed because the connection-error handler ignores its argument.
        onExtenderConnectionErrorEvent(null);
    }

    @Subscribe
    public void onExtenderConnectionStatusRetrievedEvent(
            ExtenderConnectionStatusRetrievedEvent e) {
        // Status 2: connection still in progress, keep polling
        if (e.getStatus() == StateAndConnectivity.NETWORK_STATUS_CONNECTING) {
            // Only the answer to the third request ends the polling on a connecting status;
            // earlier answers return and wait for the next tick.
            if (mPollingNum == POLLING_MAX_TIMES) {
                mPollingTimer.cancel();
                displayConnectionErrorMsg();
            }
            return;
        }
        // Any status other than connecting stops further polls before the switch acts on it.
        mPollingTimer.cancel();
        switch (e.getStatus()) {
            case StateAndConnectivity.NETWORK_STATUS_CONNECTED:
                // The count is reset so a later attempt starts from zero polls.
                mPollingNum = 0;
                BoxInfo.getInstance().getNetwork().getExtender().setSsid(mSsidConnection);
                BoxApp.getBus().post(new ExtenderUpdatedEvent());
                dismiss();
                mActivity.finish();
                break;
            // Unknown, disconnected and disconnecting statuses are all reported as a failed
            // connection to mSsidConnection.
            case StateAndConnectivity.NETWORK_STATUS_UNKOWN:
            case StateAndConnectivity.NETWORK_STATUS_DISCONNECTED:
            case StateAndConnectivity.NETWORK_STATUS_DISCONNECTING:
                displayConnectionErrorMsg();
                break;
        }
    }

    private void setFormVisibilityToGone() {
        mWifiPassword.setVisibility(View.GONE);
        mDisplayPassword.setVisibility(View.GONE);
    }

    private void displayConnectionErrorMsg() {
        // Resetting here makes the next connection attempt start with a fresh poll count.
        mPollingNum = 0;
        mProgressLayout.setVisibility(View.GONE);
        displayErrorMessageThenDismiss(String.format(
                mActivity.getString(R.string.wifi_extender_connection_error),
                mSsidConnection));
    }

    @Override
    public void dismiss() {
        // After the base dismissal the dialog leaves the bus and clears the activity's reference
        // to it; the cast requires mActivity to be a WifiExtenderActivity.
        super.dismiss();
        BoxApp.getBus().unregister(this);
        ((WifiExtenderActivity)mActivity).setDialog(null);
    }
}
