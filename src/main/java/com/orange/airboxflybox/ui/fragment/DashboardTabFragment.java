/*
 * Android dashboard tab that shows the box's connection, SIM, roaming, battery, data traffic, main
 * and guest WiFi and WiFi extender state, all read from the BoxInfo singleton. The display methods
 * only redraw views from BoxInfo. Fresh data arrive through Otto @Subscribe handlers, which call
 * those methods again, and a Timer started in onResume calls refreshAllDatas every 30 seconds
 * until onPause. Taps go through onClick: outside admin mode it posts a login request; in admin
 * mode it confirms through dialogs, calls Box update methods, sets switches ahead of the reply and
 * lets error events set them back. After a connection change, a second Timer polls the state a few
 * times.
 */
package com.orange.airboxflybox.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataTrafficRefreshedEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficSuccessEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderUpdatedEvent;
import com.orange.airboxflybox.events.box.network.GuestWiFiUpdatedEvent;
import com.orange.airboxflybox.events.box.network.MainWiFiUpdatedEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiStateErrorEvent;
import com.orange.airboxflybox.events.box.roaming.RoamingAutoConnectModeErrorEvent;
import com.orange.airboxflybox.events.box.roaming.RoamingAutoConnectModeRetrievedEvent;
import com.orange.airboxflybox.events.box.roaming.UpdateRoamingAutoConnectErrorEvent;
import com.orange.airboxflybox.events.box.roaming.UpdateRoamingAutoConnectSuccessEvent;
import com.orange.airboxflybox.events.box.sim.SimRefreshedEvent;
import com.orange.airboxflybox.events.box.sim.SimUpdatedEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukSuccessEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRefreshedEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.DataTraffic;
import com.orange.airboxflybox.model.Extender;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.StateAndConnectivity;
import com.orange.airboxflybox.model.wifi.AbstractWiFi;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;
import com.orange.airboxflybox.model.wifi.WiFiAuthMode;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.tools.DateTools;
import com.orange.airboxflybox.tools.UiTools;
import com.orange.airboxflybox.ui.dialog.DataTrafficMoreDetailsDialog;
import com.orange.airboxflybox.ui.dialog.DisplayWiFiKeyDialog;
import com.orange.airboxflybox.ui.generic.GenericTabFragment;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardTabFragment extends GenericTabFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Delay and period of the connection poll, in ms. With REFRESH_CONNECTION_TIMES at 3, the task
     * retrieves state at 5, 10 and 15 seconds; its fourth run, at 20 seconds, cancels itself and
     * resets the counter.
     */
    private static final int REFRESH_CONNECTION_TIMER_PERIOD = 5000;
    private static final int REFRESH_CONNECTION_TIMES = 3;
    /**
     * Period in ms of the full refresh; the first run has no delay.
     */
    private static final int TIMER_PERIOD = 30000;

    private View mView;
    /**
     * A new Timer is made in each onResume because a cancelled java.util.Timer cannot schedule
     * again; onPause cancels it.
     */
    private Timer mTimer;
    /**
     * Set from a string resource in showOrangePortalLink and opened by onClick when the portal
     * tile is tapped.
     */
    private String mLinkUrl;
    private ImageView mCellularSignal;
    private ImageView mWiFiSignal;
    /**
     * Replaced by each ConnectionStateUpdatedEvent; switchConnection and onDestroy cancel it.
     */
    private Timer mRefreshConnectionTimer;
    /**
     * Count of polls made by the current connection task. It is written on the Timer's thread and
     * reset to 0 on the UI thread by switchConnection.
     */
    private int mRefreshConnectionNum = 0;
    private SwipeRefreshLayout mSwipeToRefreshLayout;

    private View mBadgeNetwork;
    private View mBadgeWiFi;
    private View mBadgeBattery;
    private View mBadgeRoaming;
    private View mBadgeNoSim;
    private View mBadgeSimLocked;
    private View mBatteryGauge;
    private View mBatteryGaugeFull;
    private View mBatteryChargingIcon;
    private TextView mConnectionStatus;
    private TextView mConnectionDetail;
    private TextView mNetworkType;
    private TextView mBatteryValue;
    private TextView mDataTrafficSinceTitle;
    private TextView mDataTrafficSinceValue;
    private TextView mDataTrafficValue;
    private TextView mDataTrafficUnit;
    private TextView mWiFiSsid;
    private TextView mWiFiOpen;
    private TextView mGuestWiFiSsid;
    private TextView mGuestWiFiOpen;
    private TextView mPortalLinkText1;
    private TextView mPortalLinkText2;
    private Button mWiFiDisplayKeyButton;
    private SwitchCompat mConnectionSwitch;
    private SwitchCompat mGuestWiFiSwitch;
    private SwitchCompat mWiFiExtenderSwitch;
    private SwitchCompat mRoamingSwitch;
    private View mGuestWiFiTile;
    private Button mGuestWiFiDisplayKeyButton;
    private View mWiFiExtenderTile;
    private View mConnectionTile;
    private View mRoamingTile;
    private View mPortalLinkTile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment framework adds the
        // returned view itself. initViews must run after this assignment, since every lookup goes
        // through mView.
        mView = inflater.inflate(R.layout.tab_fragment_dashboard, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh all data periodically
        mTimer = new Timer();
        // The task runs on the Timer's own background thread, not the UI thread. The first call
        // comes at once and the next ones every TIMER_PERIOD.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshAllDatas();
            }
        }, 0, TIMER_PERIOD);

        // Engagement info is sent only for the parts BoxInfo already holds; each nullable part is
        // checked first.
        if (BoxInfo.getInstance().getNetwork().getMainWiFi() != null) {
            AzurEngagementTools.appInfo(getActivity(), getString(R.string.appinfo_dashboard_network_name), BoxInfo.getInstance().getNetwork().getMainWiFi().getSsid());
        }
        if (BoxInfo.getInstance().getStateAndConnectivity() != null) {
            AzurEngagementTools.appInfo(getActivity(), getString(R.string.appinfo_dashboard_network_type), getNetworkType(BoxInfo.getInstance().getStateAndConnectivity().getNetworkRat()));
            AzurEngagementTools.appInfo(getActivity(), getString(R.string.appinfo_dashboard_network_on), BoxInfo.getInstance().getStateAndConnectivity().isCellularDataEnabled());
        }

        GuestWiFi guestWiFi = BoxInfo.getInstance().getNetwork().getGuestWiFi();
        if (guestWiFi != null) {
            AzurEngagementTools.appInfo(getActivity(), getString(R.string.appinfo_dashboard_wifi_guest_on), guestWiFi.isEnabled());
        }
        Extender extender = BoxInfo.getInstance().getNetwork().getExtender();
        if (extender != null) {
            // Extender status 1 is reported as on; switchWiFiExtender and switchGuestWiFi also
            // test status 1 in the same way.
            AzurEngagementTools.appInfo(getActivity(), getString(R.string.appinfo_dashboard_wifi_extender_on), extender.getStatus() == 1);
        }

        // Draws at once from the cached BoxInfo values; the refresh started above updates them
        // later through the event handlers.
        displayDashboard();
    }


    @Override
    public void onPause() {
        super.onPause();

        if (mTimer != null) {
            // Stops the periodic refresh while the tab is paused; onResume starts a new Timer.
            mTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The connection polls' Timer thread lives on after its task ends, until it is cancelled.
        if (mRefreshConnectionTimer != null) {
            mRefreshConnectionTimer.cancel();
        }
    }

    /**
     * Init view components
     */
    private void initViews() {
        // Looks up every view once and wires the click listeners; the display methods rely on
        // these fields being set.
        mSwipeToRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.sr_dashboard);
        mSwipeToRefreshLayout.setOnRefreshListener(this);
        // The same color is given three times, so the refresh spinner never changes color.
        mSwipeToRefreshLayout.setColorSchemeResources(
                R.color.orange,
                R.color.orange,
                R.color.orange);

        // Badges
        mBadgeNetwork = mView.findViewById(R.id.badge_network);
        mBadgeWiFi = mView.findViewById(R.id.badge_wifi);
        mBadgeBattery = mView.findViewById(R.id.badge_battery);
        mBadgeRoaming = mView.findViewById(R.id.badge_roaming);
        mBadgeNoSim = mView.findViewById(R.id.badge_no_sim);
        mBadgeSimLocked = mView.findViewById(R.id.badge_sim_locked);

        mBatteryGauge = mView.findViewById(R.id.view_battery_gauge);
        mBatteryGaugeFull = mView.findViewById(R.id.view_battery_gauge_full);
        mBatteryChargingIcon = mView.findViewById(R.id.ic_battery_charging);

        mConnectionStatus = (TextView) mView.findViewById(R.id.txt_connection_status);
        mConnectionDetail = (TextView) mView.findViewById(R.id.txt_connection_detail);
        mNetworkType = (TextView) mView.findViewById(R.id.txt_network_type);
        mBatteryValue = (TextView) mView.findViewById(R.id.txt_battery_level);
        mDataTrafficSinceTitle = (TextView) mView.findViewById(R.id.txt_data_traffic_since_title);
        mDataTrafficSinceValue = (TextView) mView.findViewById(R.id.txt_data_traffic_since_value);
        mDataTrafficValue = (TextView) mView.findViewById(R.id.txt_data_traffic_value);
        mDataTrafficUnit = (TextView) mView.findViewById(R.id.txt_data_traffic_unit);
        mWiFiSsid = (TextView) mView.findViewById(R.id.txt_wifi_ssid);
        mWiFiOpen = (TextView) mView.findViewById(R.id.txt_wifi_open);
        mGuestWiFiSsid = (TextView) mView.findViewById(R.id.txt_guest_wifi_ssid);
        mGuestWiFiOpen = (TextView) mView.findViewById(R.id.txt_guest_wifi_open);
        mPortalLinkText1 = (TextView) mView.findViewById(R.id.txt_portal_link_title_1);
        mPortalLinkText2 = (TextView) mView.findViewById(R.id.txt_portal_link_title_2);

        // findSwitch leaves the switches non-clickable, so a tap never toggles one by itself; only
        // the setChecked calls in this class change them.
        mConnectionSwitch = findSwitch(R.id.switch_connection);
        mGuestWiFiSwitch = findSwitch(R.id.switch_guest_wifi);
        mWiFiExtenderSwitch = findSwitch(R.id.switch_wifi_extender);
        mRoamingSwitch = findSwitch(R.id.switch_roaming);

        // The result is not kept; only the click listener on these two buttons matters.
        findButton(R.id.btn_data_traffic_more_details);
        findButton(R.id.btn_data_traffic_reset);
        mWiFiDisplayKeyButton = findButton(R.id.btn_wifi_display_key);
        mGuestWiFiDisplayKeyButton = findButton(R.id.btn_guest_wifi_display_key);
        // Each tile is routed to onClick, which handles a tile and the switch inside it the same
        // way.
        mGuestWiFiTile = mView.findViewById(R.id.block_guest_wifi);
        mGuestWiFiTile.setOnClickListener(this);
        mGuestWiFiTile.setClickable(true);
        mWiFiExtenderTile = mView.findViewById(R.id.block_wifi_extender);
        mWiFiExtenderTile.setOnClickListener(this);
        mWiFiExtenderTile.setClickable(true);
        mConnectionTile = mView.findViewById(R.id.ll_connection_tile);
        mConnectionTile.setOnClickListener(this);
        mConnectionTile.setClickable(true);
        mRoamingTile = mView.findViewById(R.id.block_roaming);
        mRoamingTile.setOnClickListener(this);
        mRoamingTile.setClickable(true);
        mPortalLinkTile = mView.findViewById(R.id.block_portal_link);
        mPortalLinkTile.setOnClickListener(this);
        mPortalLinkTile.setClickable(true);

        mCellularSignal = (ImageView) mView.findViewById(R.id.img_cellular_signal);
        mWiFiSignal = (ImageView) mView.findViewById(R.id.img_wifi_signal);

        // Must run after the tile and text views above are found.
        showOrangePortalLink();
    }

    private void showOrangePortalLink() {
        String linkTxt1 = getString(R.string.portal_text_1);
        String linkTxt2 = getString(R.string.portal_text_2);
        mLinkUrl = getString(R.string.portal_link);
        // With an empty link resource the tile keeps the visibility it has in the layout and its
        // texts are not set.
        if (!TextUtils.isEmpty(mLinkUrl)) {
            mPortalLinkTile.setVisibility(View.VISIBLE);
            mPortalLinkText1.setText(linkTxt1);
            mPortalLinkText2.setText(linkTxt2);
        }
    }

    /**
     * Redraws every tile from BoxInfo. The roaming switch and the portal link are not redrawn
     * here; the roaming switch follows only the roaming events.
     */
    private void displayDashboard() {

        // Connection
        displayConnectionStatus();

        // Battery
        displayBatteryBadge();

        // Data traffic
        displayDataTraffic(false);

        // WiFi
        displayWiFiTile();

        // Guest WiFi
        displayGuestWiFi();

        // WiFi Extender
        displayWiFiExtender();
    }

    /**
     * At most one of the two SIM badges is shown. PIN and PUK states both show the locked badge,
     * and any other state hides both.
     */
    private void displaySimBadge() {
        int simState = BoxInfo.getInstance().getSim().getSimCardState();
        switch (simState) {
            case Sim.SIM_STATUS_NO_SIM_OR_INVALID:
                mBadgeNoSim.setVisibility(View.VISIBLE);
                mBadgeSimLocked.setVisibility(View.GONE);
                break;
            case Sim.SIM_STATUS_PIN_REQUIRED:
            case Sim.SIM_STATUS_PUK_REQUIRED:
                mBadgeNoSim.setVisibility(View.GONE);
                mBadgeSimLocked.setVisibility(View.VISIBLE);
                break;
            default:
                mBadgeNoSim.setVisibility(View.GONE);
                mBadgeSimLocked.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Used when the extender is enabled: the connection tile then describes the extender's WiFi
     * link instead of the cellular link. A null extender SSID gives "not connected" with a "WiFi
     * not set" detail and no WiFi badge. The network badge is always hidden, and the WiFi signal
     * icon and its spoken description come from the extender.
     */
    private void displayWiFiBadge() {
        //WiFi
        // The not-connected branch of displayConnectionStatus may have hidden the detail line.
        mConnectionDetail.setVisibility(View.VISIBLE);
        if (BoxInfo.getInstance().getNetwork().getExtender().getSsid() == null) {
            mConnectionStatus.setText(getString(R.string.not_connected));
            mConnectionDetail.setText(getString(R.string.wifi_not_set));
            mBadgeWiFi.setVisibility(View.GONE);
        } else {
            mConnectionStatus.setText(getString(R.string.connected));
            mConnectionDetail.setText(getString(R.string.connection_detail,
                    BoxInfo.getInstance().getNetwork().getExtender().getSsid()));
            mBadgeWiFi.setVisibility(View.VISIBLE);
        }
        mBadgeNetwork.setVisibility(View.GONE);

        mWiFiSignal.setContentDescription(getString(R.string.wifi_signal_strength,
                BoxInfo.getInstance().getNetwork().getExtender().getSignalStrength()));

        mWiFiSignal.setImageResource(BoxInfo.getInstance().getNetwork().getExtender().getSignalStrengthIcon());
    }

    /**
     * Fills the connection tile from cellular data: status text from the cellular network status,
     * detail from the network's full name, type label from the RAT value, and the cellular signal
     * icon with a description holding the raw strength. The WiFi badge is hidden and the network
     * badge shown.
     */
    private void displayMobileNetworkConnectionStatus() {
        // Network type and network name
        populateConnectionStatus(BoxInfo.getInstance().getStateAndConnectivity().getCellularNetworkStatus());
        // Made visible again because the not-connected branch of displayConnectionStatus hides it.
        mConnectionDetail.setVisibility(View.VISIBLE);
        mConnectionDetail.setText(getString(R.string.connection_detail,
                BoxInfo.getInstance().getStateAndConnectivity().getNetworkFullName()));
        mNetworkType.setText(getNetworkType(BoxInfo.getInstance().getStateAndConnectivity().getNetworkRat()));
        mBadgeWiFi.setVisibility(View.GONE);
        mBadgeNetwork.setVisibility(View.VISIBLE);

        int signalStrength = BoxInfo.getInstance().getStateAndConnectivity().getSignalStrength();
        mCellularSignal.setContentDescription(getString(R.string.cellular_signal_strength,
                signalStrength));

        mCellularSignal.setImageResource(BoxInfo.getInstance().getStateAndConnectivity().getSignalStrengthIcon());
    }

    private void displayRoamingStatus() {
        if (BoxInfo.getInstance().getStateAndConnectivity().isInRoaming()) {
            mBadgeRoaming.setVisibility(View.VISIBLE);
        } else {
            mBadgeRoaming.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the connection tile's content by priority: an enabled extender first, then cellular
     * data when it is on and a network name is known, else a plain "not connected". The connection
     * switch always shows whether cellular data is enabled, even when the extender branch wins.
     * The SIM and roaming badges are redrawn first in every case.
     */
    private void displayConnectionStatus() {
        displaySimBadge();
        displayRoamingStatus();
        mConnectionSwitch.setChecked(BoxInfo.getInstance().getStateAndConnectivity().isCellularDataEnabled());
        // The extender may be null, so it is checked before isEnabled is called.
        if (BoxInfo.getInstance().getNetwork().getExtender() != null
                && BoxInfo.getInstance().getNetwork().getExtender().isEnabled()) {
            displayWiFiBadge();
        } else if (BoxInfo.getInstance().getStateAndConnectivity().isCellularDataEnabled()
                && BoxInfo.getInstance().getStateAndConnectivity().getNetworkFullName() != null) {
            displayMobileNetworkConnectionStatus();
        } else {
            mConnectionStatus.setText(getString(R.string.not_connected));
            mConnectionDetail.setVisibility(View.GONE);
            mBadgeWiFi.setVisibility(View.GONE);
            mBadgeNetwork.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole battery badge when the level is negative or the status is unknown. Otherwise
     * it shows the percentage text, sizes the partial gauge and shows the charging icon.
     */
    private void displayBatteryBadge() {
        final int batteryLevel = BoxInfo.getInstance().getStateAndConnectivity().getBatteryLevel();
        final int batteryStatus = BoxInfo.getInstance().getStateAndConnectivity().getBatteryStatus();
        if (batteryLevel < 0 || batteryStatus == StateAndConnectivity.BATTERY_UNKNOWN_STATUS) {
            mBadgeBattery.setVisibility(View.GONE);
        } else {
            // Battery
            mBadgeBattery.setVisibility(View.VISIBLE);
            mBatteryValue.setText(getString(R.string.battery_level, batteryLevel));

            // Trick to update the view only once the layout is fully inflated: this is necessary to retrieve the total battery gauge height in order to correctly draw the partial height of the battery gauge
            if (mBatteryGaugeFull.getHeight() == 0) { // If the view height has not been computed yet
                mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        drawBatteryGauge(batteryLevel);
                        // The listener removes itself on its first call, so the gauge is drawn
                        // once with the captured level and later layouts do not redraw it with a
                        // stale value.
                        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                drawBatteryGauge(batteryLevel);
            }

            // The charging icon is shown both while charging and when fully charged.
            if ((batteryStatus == StateAndConnectivity.BATTERY_CHARGING) || (batteryStatus == StateAndConnectivity.BATTERY_FULLY_CHARGED)) {
                mBatteryChargingIcon.setVisibility(View.VISIBLE);
            } else {
                mBatteryChargingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With clear set, the session date is treated as null and the traffic as -1, so both rows
     * become INVISIBLE and keep their space. If the extender is enabled and the session traffic is
     * exactly 0, all four views are GONE, whatever clear is.
     */
    private void displayDataTraffic(boolean clear) {
        if (BoxInfo.getInstance().getNetwork().getExtender() != null
                && BoxInfo.getInstance().getNetwork().getExtender().isEnabled()
                && BoxInfo.getInstance().getDataTraffic().getSessionTraffic() == 0) {
            mDataTrafficSinceTitle.setVisibility(View.GONE);
            mDataTrafficSinceValue.setVisibility(View.GONE);
            mDataTrafficValue.setVisibility(View.GONE);
            mDataTrafficUnit.setVisibility(View.GONE);
        } else {
            Date sessionStart = null;
            // -1 marks "no figure"; any value of 0 or more, 0 included, is shown.
            double totalTraffic = -1;
            if (!clear) {
                sessionStart = BoxInfo.getInstance().getDataTraffic().getSessionStart();
                totalTraffic = BoxInfo.getInstance().getDataTraffic().getSessionTraffic();
            }

            if (sessionStart != null) {
                mDataTrafficSinceTitle.setVisibility(View.VISIBLE);
                mDataTrafficSinceValue.setVisibility(View.VISIBLE);
                // Elapsed time in ms. For example, a session started 90 minutes ago gives
                // 5,400,000, which DateTools formats as a "since" text.
                long periodSinceInMilliseconds = System.currentTimeMillis() - sessionStart.getTime();
                mDataTrafficSinceValue.setText(DateTools.formatDateSince(getActivity(), periodSinceInMilliseconds));
            } else {
                mDataTrafficSinceTitle.setVisibility(View.INVISIBLE);
                mDataTrafficSinceValue.setVisibility(View.INVISIBLE);
            }

            if (totalTraffic >= 0) {
                mDataTrafficValue.setVisibility(View.VISIBLE);
                mDataTrafficUnit.setVisibility(View.VISIBLE);
                // The pair holds the number text first and its unit second, shown in separate
                // views.
                Pair<String, String> data = UiTools.formatDataUnit(totalTraffic);
                mDataTrafficValue.setText(data.first);
                mDataTrafficUnit.setText(data.second);
            } else {
                mDataTrafficValue.setVisibility(View.INVISIBLE);
                mDataTrafficUnit.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the key button and shows the open label when the key is an empty string or the auth
     * mode is NONE. A null key with any other auth mode still shows the button, unlike the guest
     * tile, where a null key counts as open.
     */
    private void displayWiFiTile() {
        // Main WiFi
        MainWiFi mainWiFi = BoxInfo.getInstance().getNetwork().getMainWiFi();
        mWiFiSsid.setText(mainWiFi.getSsid());
        String key = mainWiFi.getKey();
        if ((key != null && key.isEmpty()) || mainWiFi.getAuthMode() == WiFiAuthMode.NONE) {
            mWiFiDisplayKeyButton.setVisibility(View.GONE);
            mWiFiOpen.setVisibility(View.VISIBLE);
        } else {
            mWiFiDisplayKeyButton.setVisibility(View.VISIBLE);
            mWiFiOpen.setVisibility(View.GONE);
        }
    }

    /**
     * The tile is hidden when there is no guest WiFi or its status is UNKNOWN or NOT_SUPPORTED.
     * Any other status shows the SSID and sets the switch from isEnabled. The key button appears
     * only for a non-null, non-empty key whose auth mode is not NONE.
     */
    private void displayGuestWiFi() {
        GuestWiFi guestWiFi = BoxInfo.getInstance().getNetwork().getGuestWiFi();
        if (guestWiFi != null) {
            switch (guestWiFi.getStatus()) {
                case GuestWiFi.UNKNOWN:
                case GuestWiFi.NOT_SUPPORTED:
                    mGuestWiFiTile.setVisibility(View.GONE);
                    break;
                default:
                    mGuestWiFiTile.setVisibility(View.VISIBLE);
                    mGuestWiFiSsid.setText(guestWiFi.getSsid());
                    mGuestWiFiSwitch.setChecked(guestWiFi.isEnabled());

                    String key = guestWiFi.getKey();
                    if ((key != null && !key.isEmpty()) && guestWiFi.getAuthMode() != WiFiAuthMode.NONE) {
                        mGuestWiFiDisplayKeyButton.setVisibility(View.VISIBLE);
                        mGuestWiFiOpen.setVisibility(View.GONE);
                    } else {
                        mGuestWiFiDisplayKeyButton.setVisibility(View.GONE);
                        mGuestWiFiOpen.setVisibility(View.VISIBLE);
                    }
            }
        } else {
            mGuestWiFiTile.setVisibility(View.GONE);
        }
    }

    /**
     * Status values 0 and 3 hide the tile, and 1 and 2 show it with the switch set from isEnabled.
     * Any other value leaves the tile and switch as they were.
     */
    private void displayWiFiExtender() {
        Extender extender = BoxInfo.getInstance().getNetwork().getExtender();
        if (extender != null) {
            switch (extender.getStatus()) {
                case 0:
                case 3:
                    mWiFiExtenderTile.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    mWiFiExtenderTile.setVisibility(View.VISIBLE);
                    mWiFiExtenderSwitch.setChecked(extender.isEnabled());
                    break;
                default:
                    break;
            }
        } else {
            mWiFiExtenderTile.setVisibility(View.GONE);
        }
    }

    /**
     * Outside admin mode every tap only posts a login request, and nothing else is done for that
     * tap.
     */
    @Override
    public void onClick(View v) {
        int mode = BoxApp.getBox().getMode();
        if (mode != Box.MODE_ADMIN) {
            BoxApp.getBus().post(new StartLoginEvent(StartLoginEvent.START_DIALOG_REQUEST));
        } else {
            switch (v.getId()) {
                case R.id.block_wifi_extender:
                case R.id.switch_wifi_extender:
                    switchWiFiExtender();
                    break;
                case R.id.ll_connection_tile:
                case R.id.switch_connection:
                    // The switch cannot toggle itself, so it still shows the current state and its
                    // negation is the requested one. For example, when the switch is checked,
                    // switchConnection(false) is called.
                    switchConnection(!mConnectionSwitch.isChecked());
                    break;
                case R.id.block_guest_wifi:
                case R.id.switch_guest_wifi:
                    switchGuestWiFi(!mGuestWiFiSwitch.isChecked());
                    break;
                case R.id.block_roaming:
                case R.id.switch_roaming:
                    switchRoaming(!mRoamingSwitch.isChecked());
                    break;
                case R.id.block_portal_link:
                    // Counts the event and opens the link in whatever activity handles ACTION_VIEW
                    // for its URI.
                    if (mLinkUrl != null) {
                        AzurEngagementTools.sendSessionEvent(getActivity(), getString(R.string.event_dashboard_portal_link));
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl));
                        startActivity(browserIntent);
                    }
                    break;
                case R.id.btn_data_traffic_more_details:
                    DataTraffic dataTraffic = BoxInfo.getInstance().getDataTraffic();
                    if (dataTraffic != null) {
                        new DataTrafficMoreDetailsDialog(getActivity(), dataTraffic).show();
                        AzurEngagementTools.sendSessionEvent(getActivity(), getString(R.string.event_dashboard_traffic_details));
                    }
                    break;
                case R.id.btn_data_traffic_reset:
                    // The figures are cleared at once, before the box answers. The success handler
                    // clears them again and re-fetches, and the error handler offers a retry.
                    BoxApp.getBox().resetDataTraffic();
                    displayDataTraffic(true);
                    AzurEngagementTools.sendSessionEvent(getActivity(), getString(R.string.event_dashboard_traffic_reset));
                    break;
                case R.id.btn_wifi_display_key:
                    displayKey(BoxInfo.getInstance().getNetwork().getMainWiFi());
                    AzurEngagementTools.sendSessionEvent(getActivity(), getString(R.string.event_dashboard_wifi_display));
                    break;
                case R.id.btn_guest_wifi_display_key:
                    displayKey(BoxInfo.getInstance().getNetwork().getGuestWiFi());
                    AzurEngagementTools.sendSessionEvent(getActivity(), getString(R.string.event_dashboard_wifi_guest_display));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A small routine to reduce typing and casting code...
     */
    private SwitchCompat findSwitch(int viewId) {
        SwitchCompat switchView = (SwitchCompat) mView.findViewById(viewId);
        switchView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it. The switch
        // then does not take taps, and its checked state changes only through setChecked.
        switchView.setClickable(false);
        return switchView;
    }

    /**
     * A small routine to reduce typing and casting code...
     */
    private Button findButton(int viewId) {
        Button button = (Button) mView.findViewById(viewId);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Set connection status
     */
    private void populateConnectionStatus(int status) {
        // An unknown status is shown as not connected. A value outside the five handled ones
        // leaves whatever status text was set before.
        switch (status) {
            case StateAndConnectivity.NETWORK_STATUS_UNKOWN:
            case StateAndConnectivity.NETWORK_STATUS_DISCONNECTED:
                mConnectionStatus.setText(getString(R.string.not_connected));
                break;
            case StateAndConnectivity.NETWORK_STATUS_CONNECTED:
                mConnectionStatus.setText(getString(R.string.connected));
                break;
            case StateAndConnectivity.NETWORK_STATUS_CONNECTING:
                mConnectionStatus.setText(getString(R.string.connecting));
                break;
            case StateAndConnectivity.NETWORK_STATUS_DISCONNECTING:
                mConnectionStatus.setText(getString(R.string.disconnecting));
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Returns the label of the given network type
     */
    private String getNetworkType(int type) {
        // The 2G value is labelled with the EDGE string, and any value other than 2G, 3G or 4G
        // gets the unknown label.
        String networkTypeText;
        switch (type) {
            case StateAndConnectivity.NETWORK_TYPE_2G:
                networkTypeText = getString(R.string.network_type_edge);
                break;
            case StateAndConnectivity.NETWORK_TYPE_3G:
                networkTypeText = getString(R.string.network_type_3g);
                break;
            case StateAndConnectivity.NETWORK_TYPE_4G:
                networkTypeText = getString(R.string.network_type_4g);
                break;
            default:
                networkTypeText = getString(R.string.network_type_unknown);
                break;
        }
        return networkTypeText;
    }

    /**
     * Draw a partial battery gauge according to the given battery level.
     */
    private void drawBatteryGauge(int level) {
        ViewGroup.LayoutParams params = mBatteryGauge.getLayoutParams();
        // Multiplying before dividing keeps precision in int arithmetic. A full height of 200 px
        // at level 45 gives 9000 / 100 = 90 px, while dividing first would give 45 / 100 = 0.
        params.height = mBatteryGaugeFull.getHeight() * level / 100;
        mBatteryGauge.setLayoutParams(params);
    }

    /**
     * Refuses with an information dialog while the guest WiFi is enabled. Otherwise it asks for
     * confirmation, and Cancel only dismisses the dialog.
     */
    private void switchWiFiExtender() {
        GuestWiFi guestWiFi = BoxInfo.getInstance().getNetwork().getGuestWiFi();
        if (guestWiFi != null && guestWiFi.isEnabled()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.action_not_available)
                    .content(R.string.error_switch_wifi_extender)
                    .positiveText(R.string.ok)
                    .show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.warning)
                    .content(R.string.warning_switch_wifi_extender)
                    .neutralText(R.string.cancel)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The direction comes from the extender status in BoxInfo when Confirm
                            // is pressed, not from the switch. Any status other than 1, such as 2,
                            // requests on, and status 1 requests off. The switch is set before the
                            // box replies.
                            if (BoxInfo.getInstance().getNetwork().getExtender().getStatus() != 1) {
                                AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(), getString(R.string.event_dashboard_extender_on));
                                BoxApp.getBox().updateWiFiExtenderState(true);
                                mWiFiExtenderSwitch.setChecked(true);
                            } else {
                                AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(), getString(R.string.event_dashboard_extender_off));
                                BoxApp.getBox().updateWiFiExtenderState(false);
                                mWiFiExtenderSwitch.setChecked(false);
                            }
                            UiTools.displayApplyingSettings(StartLoginEvent.START_NONE);
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Roaming always asks for confirmation. The switch is only set after confirming, and an
     * update error sets it back.
     */
    private void switchRoaming(final boolean enable) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .content(enable ? R.string.warning_switch_roaming_on : R.string.warning_switch_roaming_off)
                .neutralText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(),
                                getString(enable ? R.string.event_dashboard_roaming_on : R.string.event_dashboard_roaming_off));
                        // The update is sent and the switch set in the same step;
                        // onUpdateRoamingAutoConnectErrorEvent flips it back if the box refuses.
                        BoxApp.getBox().updateRoamingAutoConnectEnable(enable);
                        mRoamingSwitch.setChecked(enable);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Enabling is refused when the box supports an extender and the extender status is 1;
     * disabling always goes to the confirm dialog. Confirming does not touch the switch: it
     * follows the box through onGuestWiFiUpdatedEvent or is set back by
     * onUpdateGuestWiFiStateErrorEvent.
     */
    private void switchGuestWiFi(final boolean enable) {
        if (enable && BoxInfo.getInstance().getCapabilities().isWifiExtenderSupported()
                && BoxInfo.getInstance().getNetwork().getExtender().getStatus() == 1) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.action_not_available)
                    .content(R.string.error_switch_wifi_guest)
                    .positiveText(R.string.ok)
                    .show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.warning)
                    .content(R.string.warning_switch_wifi_guest)
                    .neutralText(R.string.cancel)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (enable) {
                                AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(), getString(R.string.event_dashboard_wifi_guest_on));
                            } else {
                                AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(), getString(R.string.event_dashboard_wifi_guest_off));
                            }
                            BoxApp.getBox().updateGuestWiFiState(enable);
                            UiTools.displayApplyingSettings(StartLoginEvent.START_NONE);
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Enabling cellular data is refused while the extender is enabled; disabling is never refused,
     * and no confirmation is asked.
     */
    private void switchConnection(boolean enable) {
        if (enable && BoxInfo.getInstance().getNetwork().getExtender() != null
                && BoxInfo.getInstance().getNetwork().getExtender().isEnabled()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.action_not_available)
                    .content(R.string.error_switch_mobile_connection)
                    .positiveText(R.string.ok)
                    .show();
        } else {
            // Stops any poll still running from an earlier change and resets the counter, so the
            // next ConnectionStateUpdatedEvent starts a fresh run of three polls.
            if (mRefreshConnectionTimer != null) {
                mRefreshConnectionTimer.cancel();
                mRefreshConnectionNum = 0;
            }

            if (enable) {
                AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(), getString(R.string.event_dashboard_cnx_on));
            } else {
                AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(), getString(R.string.event_dashboard_cnx_off));
            }
            BoxApp.getBox().updateConnectionState(enable);

            // Set before the box replies; onConnectionStateUpdateErrorEvent sets it back on
            // failure.
            mConnectionSwitch.setChecked(enable);
        }
    }

    /**
     * A null WiFi object is ignored, so tapping a key button before data has loaded does nothing.
     */
    private void displayKey(AbstractWiFi wiFi) {
        if (wiFi != null) {
            new DisplayWiFiKeyDialog(getActivity(), wiFi).show();
        }
    }

    @Subscribe
    public void onDataTrafficRefreshedEvent(DataTrafficRefreshedEvent event) {
        // Redraws with the refreshed figures, not the cleared ones.
        displayDataTraffic(false);
    }

    @Subscribe
    public void onSimRefreshedEvent(SimRefreshedEvent event) {
        // The SIM badges are drawn inside displayConnectionStatus, so the whole connection tile is
        // redrawn.
        displayConnectionStatus();
    }

    @Subscribe
    public void onUnlockPinEvent(UnlockPinSuccessEvent event) {
        // If the PIN was validated successfully, update the status of the Sim
        BoxApp.getBox().retrieveSim();
    }

    @Subscribe
    public void onUnlockPukSuccessEvent(UnlockPukSuccessEvent event) {
        Snackbar.make(getView(), getString(R.string.puk_code_success), Snackbar.LENGTH_LONG).show();
        // As after the PIN, the SIM's new state is read
        BoxApp.getBox().retrieveSim();
    }

    @Subscribe
    public void onResetDataTrafficSuccessEvent(ResetDataTrafficSuccessEvent event) {
        // Clears the figures first so the old totals vanish, then fetches new ones; their
        // DataTrafficRefreshedEvent redraws the tile.
        displayDataTraffic(true);
        BoxApp.getBox().retrieveDataTraffic();
    }

    @Subscribe
    public void onResetDataTrafficErrorEvent(ResetDataTrafficErrorEvent event) {
        final View rootView = getView();
        if (rootView != null) {
            final Snackbar snackbar = Snackbar.make(getView(), getString(R.string.reset_data_traffic_error), Snackbar.LENGTH_LONG);
            snackbar.show();
            // The retry sends the same reset request, so its result comes back through the same
            // success and error handlers.
            snackbar.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    BoxApp.getBox().resetDataTraffic();
                }
            });
        }
    }

    @Subscribe
    public void onStateAndConnectivityRefreshedEvent(StateAndConnectivityRefreshedEvent event) {
        // Ends the inherited refresh state and the swipe layout's spinner. This event arrives
        // after the periodic refresh, the swipe refresh and each connection poll.
        setRefreshing(false);
        displayConnectionStatus();
        displayBatteryBadge();
        mSwipeToRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onGuestWiFiUpdatedEvent(GuestWiFiUpdatedEvent event) {
        // Redrawing the tile also aligns the guest switch with the box's reported state.
        displayGuestWiFi();
    }

    @Subscribe
    public void onMainWiFiUpdatedEvent(MainWiFiUpdatedEvent event) {
        displayWiFiTile();
    }

    @Subscribe
    public void onExtenderUpdatedEvent(ExtenderUpdatedEvent event) {
        displayWiFiExtender();
    }

    @Subscribe
    public void onSimUpdatedEvent(SimUpdatedEvent event) {
        displayConnectionStatus();
    }

    @Subscribe
    public void onUpdateGuestWiFiStateErrorEvent(UpdateGuestWiFiStateErrorEvent event) {
        GuestWiFi guestWiFi = BoxInfo.getInstance().getNetwork().getGuestWiFi();
        if (guestWiFi != null) {
            // The switch was not changed when the request was sent; this aligns it with the cached
            // state again.
            mGuestWiFiSwitch.setChecked(guestWiFi.isEnabled());
            View rootView = getView();
            if (rootView != null) {
                final Snackbar snackbar = Snackbar.make(rootView, R.string.could_not_update_guest_wifi_state, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    @Subscribe
    public void onConnectionStateUpdatedEvent(ConnectionStateUpdatedEvent event) {
        if (event.isEnabled()) {
            // Shows an interim text until a poll brings the real network status through
            // onStateAndConnectivityRefreshedEvent.
            mConnectionStatus.setText(getString(R.string.connecting));
        } else {
            mConnectionStatus.setText(getString(R.string.disconnecting));
        }

        // Update to concrete state of network
        mRefreshConnectionTimer = new Timer();
        mRefreshConnectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Trace with 3 polls: the counter goes 0→1, 1→2, 2→3 over three runs, each
                // requesting fresh state; on the fourth run 3 < 3 fails, so the task stops and the
                // counter returns to 0.
                if (mRefreshConnectionNum < REFRESH_CONNECTION_TIMES) {
                    BoxApp.getBox().retrieveStateAndConnectivity();
                    mRefreshConnectionNum++;
                } else {
                    // This cancels only the task; the Timer object stays in the field until it is
                    // replaced, or cancelled in switchConnection or onDestroy.
                    cancel();
                    mRefreshConnectionNum = 0;
                }
            }
        }, REFRESH_CONNECTION_TIMER_PERIOD, REFRESH_CONNECTION_TIMER_PERIOD);
    }

    @Subscribe
    public void onConnectionStateUpdateErrorEvent(ConnectionStateUpdateErrorEvent event) {
        // The event carries the state that was asked for and not reached: the switch goes back.
        displayConnectionStatus();
        mConnectionSwitch.setChecked(!event.isEnabled());
    }

    @Subscribe
    public void onRoamingAutoConnectModeRetrievedEvent(RoamingAutoConnectModeRetrievedEvent event) {
        // The roaming switch is set only from this event and from the roaming handlers, never by
        // displayDashboard.
        mRoamingSwitch.setChecked(event.isRoamingAutoConnectModeEnabled());
    }

    @Subscribe
    public void onRoamingAutoConnectModeErrorEvent(RoamingAutoConnectModeErrorEvent event) {
        // Do nothing for the moment
    }

    @Subscribe
    public void onUpdateRoamingAutoConnectSuccessEvent(UpdateRoamingAutoConnectSuccessEvent event) {
        // Do nothing for the moment
    }

    @Subscribe
    public void onUpdateRoamingAutoConnectErrorEvent(UpdateRoamingAutoConnectErrorEvent event) {
        // The switch was set before the reply: it goes back to the state the box kept.
        mRoamingSwitch.setChecked(!mRoamingSwitch.isChecked());
    }

    @Override
    public void onRefresh() {
        // A refresh already running is not started twice; the spinner from this gesture is just
        // hidden.
        if (!isRefreshing()) {
            refreshAllDatas();
        } else {
            mSwipeToRefreshLayout.setRefreshing(false);
        }
    }

}
