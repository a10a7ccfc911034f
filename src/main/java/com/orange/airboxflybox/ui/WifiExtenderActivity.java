/*
 * Lets the user switch the box's WiFi extender on or off. While it is on, the screen scans for
 * hotspots and lists them so that one can be picked and joined through a password dialog. The
 * switch starts from the extender state held in BoxInfo. A change the user makes is sent to the
 * box and locks the switch until a state-updated or update-error event sets it back through
 * enableSwitch. displayScreen shows either the explanation for the off state or the scan area, and
 * the scan events from the Otto bus fill the list or show the error layout with a retry button.
 */
package com.orange.airboxflybox.ui;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ResultHotspotScanErrorEvent;
import com.orange.airboxflybox.events.box.network.ResultHotspotScanSuccessEvent;
import com.orange.airboxflybox.events.box.network.StartHotspotScanErrorEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Extender;
import com.orange.airboxflybox.tools.Log;
import com.orange.airboxflybox.ui.adapter.WifiScanListAdapter;
import com.orange.airboxflybox.ui.dialog.WifiExtenderPasswordDialog;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class WifiExtenderActivity extends GenericActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "WifiExtenderActivity";
    /**
     * The state last known from the box; the switch listener compares against it to tell user
     * changes from changes made by enableSwitch. It stays false when BoxInfo has no network or
     * extender.
     */
    private boolean mIsExtenderEnable = false;
    private TextView mExplanationMsg;
    private TextView mActivationLabel;
    private TextView mWarningMsg;
    private SwitchCompat mWifiExtenderSwitch;
    private ListView mScanResultListView;
    private WifiScanListAdapter mWifiScanListAdapter;
    private LinearLayout mWifiScanEmptyLayout;
    private LinearLayout mWifiScanErrorLayout;
    /**
     * The same list is given to the adapter, so a clicked position indexes into it.
     */
    private List<Extender> mScanResultList = new ArrayList<>();
    private Button mRetry;
    private WifiExtenderPasswordDialog mDialog;
    private Extender mChoosenExtender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_extender);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.setting_wifi_extender);

        if (BoxInfo.getInstance().getNetwork() != null && BoxInfo.getInstance().getNetwork().getExtender() != null) {
            mIsExtenderEnable = BoxInfo.getInstance().getNetwork().getExtender().isEnabled();
        }
        initView();
    }

    private void initView() {
        mActivationLabel = (TextView) findViewById(R.id.tv_activation_label);
        mExplanationMsg = (TextView) findViewById(R.id.tv_explanation);
        mWarningMsg = (TextView) findViewById(R.id.tv_warning);

        mWifiScanEmptyLayout = (LinearLayout) findViewById(R.id.ll_wifi_scan_empty);
        mWifiScanErrorLayout = (LinearLayout) findViewById(R.id.ll_wifi_scan_error);

        mRetry = (Button) findViewById(R.id.btn_retry);
        mRetry.setOnClickListener(this);

        mScanResultListView = (ListView) findViewById(R.id.lv_wifi_scan_results);
        mScanResultListView.setOnItemClickListener(this);
        // The empty layout also serves as the scanning placeholder that startWifiScan shows.
        mScanResultListView.setEmptyView(mWifiScanEmptyLayout);
        mWifiScanListAdapter = new WifiScanListAdapter(this);
        mScanResultListView.setAdapter(mWifiScanListAdapter);

        mWifiExtenderSwitch = (SwitchCompat) findViewById(R.id.wifi_extender_switch);
        mWifiExtenderSwitch.setChecked(mIsExtenderEnable);
        mWifiExtenderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A switch put back to the box's state by enableSwitch sends nothing; only the
                // screen follows it.
                if (isChecked == mIsExtenderEnable) {
                    displayScreen(isChecked);
                } else {
                    // A user change: the box is asked, and the switch stays locked until one of
                    // the extender events answers.
                    changeWifiExtenderState(isChecked);
                }
            }
        });

        // The extender can't be switched while the guest WiFi is enabled
        BoxInfo boxInfo = BoxInfo.getInstance();
        if (boxInfo.getNetwork() != null
                && boxInfo.getNetwork().getGuestWiFi() != null
                && boxInfo.getNetwork().getGuestWiFi().isEnabled()) {
            // Only the switch is locked; displayScreen below still shows the hint to turn off
            // guest WiFi when the extender is off.
            mWifiExtenderSwitch.setEnabled(false);
        }

        displayScreen(mIsExtenderEnable);
    }

    private void changeWifiExtenderState(boolean enableExtender) {
        BoxApp.getBox().updateWiFiExtenderState(enableExtender);
        // Locked so no second request goes out before the box answers, while the screen already
        // shows the requested state.
        mWifiExtenderSwitch.setEnabled(false);
        displayScreen(enableExtender);
    }

    private void displayScreen(boolean enableExtender) {
        if (enableExtender) {
            mActivationLabel.setText(getString(R.string.wifi_extender_enabled));
            // Turning the extender on, or opening the screen with it on, starts a new scan each
            // time.
            startWifiScan();
        } else {
            mActivationLabel.setText(getString(R.string.wifi_extender_disabled));
            BoxInfo boxInfo = BoxInfo.getInstance();
            mWarningMsg.setVisibility(View.GONE);
            if (boxInfo.getNetwork() != null
                    && boxInfo.getNetwork().getGuestWiFi() != null
                    && boxInfo.getNetwork().getGuestWiFi().isEnabled()) {
                mExplanationMsg.setText(getString(R.string.disable_wifi_guest_to_enable_wifi_extender));
            } else {
                mExplanationMsg.setText(getString(R.string.wifi_extender_explanation));
                // The warning is shown only with the normal explanation, not with the guest WiFi
                // hint.
                mWarningMsg.setVisibility(View.VISIBLE);
            }
            mExplanationMsg.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's space in the layout, unlike the placeholders set to GONE.
            mScanResultListView.setVisibility(View.INVISIBLE);
            mWifiScanEmptyLayout.setVisibility(View.GONE);
            mWifiScanErrorLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onWifiScanCompleted(ResultHotspotScanSuccessEvent event) {
        mScanResultList = event.getExtenderList();
        // The loop only logs SSIDs; null or unnamed entries stay in the list and still go to the
        // adapter.
        for (Extender result : mScanResultList) {
            if (result == null || TextUtils.isEmpty(result.getSsid())) {
                continue;
            }
            Log.d(TAG, "onWifiScanCompleted() : " + result.getSsid());
        }
        // On an empty result, the empty layout shown by startWifiScan stays visible, and the
        // hotspots of an earlier scan leave the adapter.
        mWifiScanListAdapter.setScanResultList(mScanResultList);
        if (!mScanResultList.isEmpty()) {
            mScanResultListView.setVisibility(View.VISIBLE);
            mWifiScanEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onWifiScanError(ResultHotspotScanErrorEvent event) {
        Log.d(TAG, "Wifi scan error");
        // The error layout with the retry button replaces the scanning placeholder.
        mWifiScanEmptyLayout.setVisibility(View.GONE);
        mWifiScanErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A scan the box refused to start failed as well.
     */
    @Subscribe
    public void onWifiScanStartError(StartHotspotScanErrorEvent event) {
        // onWifiScanError doesn't read its event, so null is passed.
        onWifiScanError(null);
    }

    @Subscribe
    public void onExtenderStateUpdatedEvent(ExtenderStateUpdatedEvent e) {
        enableSwitch(e.isEnabled());
        //If we activate the extender, refresh receiver state
        if (e.isEnabled()) {
            BoxApp.getBox().updateConnectionState(false);
        }
    }

    @Subscribe
    public void onExtenderStateUpdateErrorEvent(ExtenderStateUpdateErrorEvent e) {
        // The error event carries the state that was asked for; the switch goes back to the other.
        enableSwitch(!e.isEnabled());
    }

    private void enableSwitch(boolean check) {
        // mIsExtenderEnable is set before setChecked because setChecked fires the listener, which
        // then finds the two values equal and only redraws instead of sending a new request.
        // Example: a request to enable fails, the event carries true, so check is false and the
        // switch goes back off without another call to the box.
        mWifiExtenderSwitch.setEnabled(true);
        mIsExtenderEnable = check;
        mWifiExtenderSwitch.setChecked(check);
    }

    private void startWifiScan() {
        mExplanationMsg.setVisibility(View.GONE);
        mWarningMsg.setVisibility(View.GONE);
        mWifiScanEmptyLayout.setVisibility(View.VISIBLE);
        mWifiScanErrorLayout.setVisibility(View.GONE);
        BoxApp.getBox().startHotspotScan();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_wifi_scan_results:
                chooseWifiToConnect(position);
                break;
            default:
                break;
        }
    }

    private void chooseWifiToConnect(int position) {
        // A position outside the current list, for example after a newer and shorter scan, opens
        // no dialog.
        if (position < mScanResultList.size() && position >= 0) {
            mChoosenExtender = mScanResultList.get(position);
            mDialog = new WifiExtenderPasswordDialog(this, mChoosenExtender);
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                // Retry hides the error layout, shows the placeholder and asks the box for a new
                // scan.
                startWifiScan();
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The password dialog is dismissed when the screen leaves the front; mDialog keeps the
        // reference.
        if (mDialog != null) mDialog.dismiss();
    }

    public void setDialog(final WifiExtenderPasswordDialog dialog) {
        // Replaces the dialog that onPause dismisses.
        mDialog = dialog;
    }
}
