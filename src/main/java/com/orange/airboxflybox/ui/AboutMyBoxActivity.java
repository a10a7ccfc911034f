/*
 * Shows the box's general information in a list of text fields. Each time the screen resumes it
 * asks the box object from BoxApp to retrieve general info. The answer arrives later as a
 * GeneralInfoSuccessEvent delivered to the @Subscribe handler. That handler copies every field
 * into its view through getDisplayValue and then reveals the main layout.
 */
package com.orange.airboxflybox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.GeneralInfoSuccessEvent;
import com.orange.airboxflybox.model.GeneralInfo;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

public class AboutMyBoxActivity extends GenericActivity {

    private static final String TAG = "AboutMyBoxActivity";

    private TextView mBoxName;
    private TextView mImei;
    private TextView mImsi;
    private TextView mSimPhoneNum;
    private TextView mHwVersion;
    private TextView mSoftVersion;
    private TextView mUiVersion;
    private TextView mLanMacAddr;
    private TextView mWanIpAddr;
    private TextView mWanIpv6Addr;
    /**
     * Container of all info rows; the handler makes it visible once an answer event arrives.
     */
    private LinearLayout mainLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_my_box);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.setting_info);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mBoxName = (TextView) findViewById(R.id.tv_box_name);
        mImei = (TextView) findViewById(R.id.tv_imei);
        mImsi = (TextView) findViewById(R.id.tv_imsi);
        mSimPhoneNum = (TextView) findViewById(R.id.tv_sim_phone_num);
        mHwVersion = (TextView) findViewById(R.id.tv_hw_version);
        mSoftVersion = (TextView) findViewById(R.id.tv_soft_version);
        mUiVersion = (TextView) findViewById(R.id.tv_ui_version);
        mLanMacAddr = (TextView) findViewById(R.id.tv_lan_mac_addr);
        mWanIpAddr = (TextView) findViewById(R.id.tv_wan_ip_addr);
        mWanIpv6Addr = (TextView) findViewById(R.id.tv_wan_ipv6_addr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so values are fetched again after returning
        // to the screen; the call returns before the data, which comes back later as an event.
        BoxApp.getBox().retrieveGeneralInfo();
    }

    @Subscribe
    public void onGeneralInfoReceived(GeneralInfoSuccessEvent event) {
        if (event.getGeneralInfo() != null) {
            GeneralInfo generalInfo = event.getGeneralInfo();
            mBoxName.setText(getDisplayValue(generalInfo.getName()));
            mImei.setText(getDisplayValue(generalInfo.getImei()));
            mImsi.setText(getDisplayValue(generalInfo.getImsi()));
            mSimPhoneNum.setText(getDisplayValue(generalInfo.getPhoneNumber()));
            mHwVersion.setText(getDisplayValue(generalInfo.getFirmwareVersion()));
            mSoftVersion.setText(getDisplayValue(generalInfo.getSoftwareVersion()));
            mUiVersion.setText(getDisplayValue(generalInfo.getWebUiVersion()));
            mLanMacAddr.setText(getDisplayValue(generalInfo.getMacAddress()));
            mWanIpAddr.setText(getDisplayValue(generalInfo.getIpAddress()));
            mWanIpv6Addr.setText(getDisplayValue(generalInfo.getIpV6Address()));
        }
        // Runs even when the event carries no info, so in that case the layout is shown with
        // whatever text the views already hold.
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps null or whitespace-only values to the not-available string and leaves others unchanged;
     * for example "  " trims to length 0 and displays the placeholder, while " x " is shown as is,
     * spaces included.
     */
    private String getDisplayValue(final String value) {
        return (value == null || value.trim().length() == 0) ? getString(R.string.not_available_value) : value;
    }
}
