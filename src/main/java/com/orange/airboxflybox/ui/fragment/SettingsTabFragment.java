/*
 * Builds the box settings tab from the shared BoxInfo and Box state and turns taps into dialogs,
 * activities or box requests. onCreateView binds every view and listener once; displayScreen then
 * shows either the settings or a not-admin notice, depending on the box mode. In admin mode it
 * first makes the data-dependent tiles unclickable and then re-enables each one whose data is
 * present. Results of box requests come back as bus events, and the handlers update texts, show
 * snackbars or error dialogs, or re-enable controls. The files-access switch makes a full round
 * trip: toggle, request, disable, then confirmation or error, then re-enable.
 */
package com.orange.airboxflybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.UpdateCurrentLanguageErrorEvent;
import com.orange.airboxflybox.events.box.UpdateCurrentLanguageSuccessEvent;
import com.orange.airboxflybox.events.box.UpdatePasswordErrorEvent;
import com.orange.airboxflybox.events.box.UpdatePasswordSuccessEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderUpdatedEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiKeyErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiKeySuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiSsidErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiSsidSuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiKeyErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiKeySuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiSsidErrorEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiSsidSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdateErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdatedEvent;
import com.orange.airboxflybox.events.box.sim.UpdatePinErrorEvent;
import com.orange.airboxflybox.events.box.sim.UpdatePinSuccessEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRefreshedEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.BoxLanguage;
import com.orange.airboxflybox.model.Capabilities;
import com.orange.airboxflybox.model.Extender;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.sdcard.SdCard;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.tools.Log;
import com.orange.airboxflybox.tools.UiTools;
import com.orange.airboxflybox.ui.AboutMyBoxActivity;
import com.orange.airboxflybox.ui.ApnActivity;
import com.orange.airboxflybox.ui.WifiExtenderActivity;
import com.orange.airboxflybox.ui.dialog.ChangePasswordDialog;
import com.orange.airboxflybox.ui.dialog.ChangePinDialog;
import com.orange.airboxflybox.ui.dialog.ChangeWifiKeyDialog;
import com.orange.airboxflybox.ui.dialog.ChangeWifiSsidDialog;
import com.orange.airboxflybox.ui.dialog.LanguageDialog;
import com.orange.airboxflybox.ui.generic.GenericTabFragment;
import com.squareup.otto.Subscribe;

/**
 * Settings tab of the dashboard pager; it acts as the single click listener for every tappable
 * tile and routes taps by view id in onClick.
 */
public class SettingsTabFragment extends GenericTabFragment implements View.OnClickListener {
    private static final String TAG = "SettingsTabFragment";

    /**
     * Holds every settings section; it is shown only in admin mode. Being non-null also shows that
     * onCreateView has run.
     */
    private ScrollView mMainLayout;
    /**
     * Shown instead of mMainLayout when the box is not in admin mode; the two views are always
     * toggled together in opposite states.
     */
    private LinearLayout mNotAdminError;

    // Section Mon réseau
    private LinearLayout mWifiTile;
    private TextView mWifiSsid;

    private LinearLayout mGuestWifiGlobalLayout;
    private LinearLayout mGuestWifiTile;
    private TextView mGuestWifiSsid;

    private LinearLayout mWifiExtenderTile;
    private TextView mWifiExtenderStatus;
    private ImageView mWifiExtenderDivider;
    private ImageView mFilesAccessDivider;

    private LinearLayout mFilesAccessTile;

    private SwitchCompat mFilesAccessSwitch;

    //Apn Settings
    private TextView mApn;

    // Section Paramètres
    private TextView mPasswordTile;
    private TextView mPinTile;

    private LinearLayout mPinTileDisabled;
    private TextView mSimStatusMsg;

    private LinearLayout mLanguageTile;
    private ImageView mLanguageDivider;
    private TextView mCurrentLanguage;
    private TextView mLanguageTitle;

    // Section Informations sur la box
    private TextView mAboutTile;

    // Connexion en administrateur
    private Button mAdminLogin;
    /**
     * Language passed to LanguageDialog. It stays null until displayLanguageTile finds a current
     * language or a language update succeeds, and the language tile is made clickable only once it
     * is set.
     */
    private BoxLanguage mCurrentBoxLanguage;

    /**
     * Passed to the Wi-Fi dialogs to say which network is edited: true for the main network, false
     * for the guest network.
     */
    private static final boolean MAIN_WIFI = true;
    private static final boolean GUEST_WIFI = false;

    /**
     * Tapping this opens the main Wi-Fi key dialog; it is made clickable together with mWifiTile
     * once main Wi-Fi data exists.
     */
    private TextView mWifiKey;

    private TextView mGuestWifiKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every view and click listener once. All later display methods depend on these fields,
     * which stay null until this method runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_fragment_settings, container, false);

        mNotAdminError = (LinearLayout) view.findViewById(R.id.ll_settings_not_admin_error);
        mMainLayout = (ScrollView) view.findViewById(R.id.ll_settings_main_layout);

        // Section Mon réseau
        mWifiTile = (LinearLayout) view.findViewById(R.id.ll_settings_wifi);
        // The fragment itself handles this click; onClick tells views apart by id, so each id in
        // the layout must match a case there.
        mWifiTile.setOnClickListener(this);
        mWifiSsid = (TextView) view.findViewById(R.id.tv_setting_wifi_ssid);

        mWifiKey = (TextView) view.findViewById(R.id.tv_setting_wifi_key);
        mWifiKey.setOnClickListener(this);

       //APN
        mApn = (TextView) view.findViewById(R.id.tv_setting_apn);
        mApn.setOnClickListener(this);

        mGuestWifiGlobalLayout = (LinearLayout) view.findViewById(R.id.ll_global_guest_wifi);
        mGuestWifiTile = (LinearLayout) view.findViewById(R.id.ll_settings_guest_wifi);
        mGuestWifiTile.setOnClickListener(this);
        mGuestWifiSsid = (TextView) view.findViewById(R.id.tv_setting_wifi_guest_ssid);

        mGuestWifiKey = (TextView) view.findViewById(R.id.tv_setting_wifi_guest_key);
        mGuestWifiKey.setOnClickListener(this);

        mWifiExtenderTile = (LinearLayout) view.findViewById(R.id.ll_settings_wifi_extender);
        mWifiExtenderTile.setOnClickListener(this);
        mWifiExtenderStatus = (TextView) view.findViewById(R.id.tv_settings_wifi_extender_status);
        mWifiExtenderDivider = (ImageView) view.findViewById(R.id.iv_wifi_extender_divider);

        // Section Files access
        mFilesAccessTile = (LinearLayout) view.findViewById(R.id.ll_settings_files_access);
        mFilesAccessTile.setOnClickListener(this);
        mFilesAccessDivider = (ImageView) view.findViewById(R.id.iv_files_access_divider);

        mFilesAccessSwitch = (SwitchCompat) view.findViewById(R.id.sw_files_access);
        // The switch gets the shared listener, so a user toggle sends an SD card update to the
        // box. displayFileAccess detaches this listener while it sets the state programmatically.
        mFilesAccessSwitch.setOnCheckedChangeListener(mFilesAccessListener);

        // Section Paramètres
        mPasswordTile = (TextView) view.findViewById(R.id.tv_settings_password);
        mPasswordTile.setOnClickListener(this);

        mPinTile = (TextView) view.findViewById(R.id.tv_setting_pin);
        mPinTile.setOnClickListener(this);

        mPinTileDisabled = (LinearLayout) view.findViewById(R.id.ll_settings_pin_disabled);
        mSimStatusMsg = (TextView) view.findViewById(R.id.tv_sim_status_message);

        mLanguageTile = (LinearLayout) view.findViewById(R.id.ll_settings_language);
        mLanguageTile.setOnClickListener(this);
        mLanguageDivider = (ImageView) view.findViewById(R.id.iv_language_divider);
        mLanguageTitle = (TextView) view.findViewById(R.id.tv_setting_language);
        mCurrentLanguage = (TextView) view.findViewById(R.id.tv_current_language);

        // Section Informations sur la box
        mAboutTile = (TextView) view.findViewById(R.id.txt_setting_about);
        mAboutTile.setOnClickListener(this);

        // Connexion en administrateur
        mAdminLogin = (Button) view.findViewById(R.id.login_as_admin);
        mAdminLogin.setOnClickListener(this);

        return view;
    }

    /**
     * Each return to the fragment asks for fresh data; the screen is redrawn when the refreshed
     * event arrives, not here.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAllDatas();
    }

    /**
     * Answer to the refresh started in onResume: it clears the refreshing state and redraws every
     * tile from the newly stored BoxInfo data.
     */
    @Subscribe
    public void onStateAndConnectivityRefreshedEvent(StateAndConnectivityRefreshedEvent e) {
        setRefreshing(false);
        displayScreen();
    }

    /**
     * Called when fragment visibility to the user is changed. Used when this fragment is inside a dashboard viewpager.
     * This is called internally by FragmentPagerAdapter
     * OR called at least once if fragment is no longer add to backstack !
     * OR called after onCreateView
     * Can be called before onCreateView
     *
     * @param isVisibleToUser true if this fragment changed to be visible to the user, false otherwise
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Skips drawing when the views are not bound yet; onStateAndConnectivityRefreshedEvent
            // will draw them later instead.
            if (mMainLayout != null) {
                // onCreateView has already been called
                displayScreen();
            }
        }
    }

    /**
     * Display correct settings screen according to box state
     */
    private void displayScreen() {
        // Admin mode
        if (BoxApp.getBox().getMode() == Box.MODE_ADMIN) {
            // In admin mode the settings are shown and the error hidden. The tiles are first made
            // unclickable so that none can be tapped with missing data until the capability pass
            // below re-enables it.
            mMainLayout.setVisibility(View.VISIBLE);
            mNotAdminError.setVisibility(View.GONE);

            // Disable click on views while datas aren't completely retrieved
            disableClickOnViews(mWifiTile, mWifiKey, mGuestWifiTile, mGuestWifiKey,
                    mWifiExtenderTile, mLanguageTile);

            // Re-enables only the tiles whose data exists. For example, with no guest network the
            // guest tile and key stay unclickable and show the not-available text.
            manageDisplayAccordingBoxCapabilities();
        } else {
            // Any mode other than admin shows only the not-admin notice, whose button posts a
            // login request.
            mNotAdminError.setVisibility(View.VISIBLE);
            mMainLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Manage view display according box capabilities
     */

    private void manageDisplayAccordingBoxCapabilities() {
        // Each section is shown or hidden from the box capabilities, and then filled from the
        // current BoxInfo data.
        Capabilities capa = BoxInfo.getInstance().getCapabilities();

        // Without network or main Wi-Fi data, the SSID shows the not-available text and the Wi-Fi
        // tile and key stay unclickable.
        if (BoxInfo.getInstance().getNetwork() != null && BoxInfo.getInstance().getNetwork().getMainWiFi() != null) {
            displayWifi(BoxInfo.getInstance().getNetwork().getMainWiFi());
        } else {
            setTextViewUnavailable(mWifiSsid);
        }
        // When guest Wi-Fi is unsupported, the whole guest block, tile and key included, is
        // hidden.
        if (capa.isWifiGuestSupported()) {
            displayWifiGuestTile();
        } else {
            mGuestWifiGlobalLayout.setVisibility(View.GONE);
        }

        // The extender tile and its divider are hidden together so that no stray divider is left.
        if (capa.isWifiExtenderSupported()) {
            displayExtenderTile();
        } else {
            mWifiExtenderTile.setVisibility(View.GONE);
            mWifiExtenderDivider.setVisibility(View.GONE);
        }


        // With no SIM data, the PIN views keep whatever state they already had.
        if (BoxInfo.getInstance().getSim() != null) {
            displayPinCodeTile(BoxInfo.getInstance().getSim());
        }

        // The files tile appears only if the box supports files and reports a card inserted. With
        // the card present but not enabled, the tile shows but the switch and tile cannot be used.
        if (capa.isFilesSupported() && BoxInfo.getInstance().getSdCard().isSdCardInserted()) {
            mFilesAccessTile.setVisibility(View.VISIBLE);
            mFilesAccessDivider.setVisibility(View.VISIBLE);
            if (BoxInfo.getInstance().getSdCard().isEnabled()) {
                displayFileAccess(BoxInfo.getInstance().getSdCard().isShareEnable());
                // Re-checks that a card is inserted; inside this branch that is already true, so
                // the switch and tile become usable.
                enableFileAccess(BoxInfo.getInstance().getSdCard().isSdCardInserted());
            } else { // Not enabled
                enableFileAccess(false);
            }
        } else {
            mFilesAccessTile.setVisibility(View.GONE);
            mFilesAccessDivider.setVisibility(View.GONE);
        }

        if (capa.isLanguageBoxSupported()) {
            displayLanguageTile();
        } else {
            mLanguageTile.setVisibility(View.GONE);
            mLanguageDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // Each case matches a view id bound in onCreateView; the Wi-Fi cases read the current
        // network data again at tap time instead of using what was displayed.
        switch (v.getId()) {

            // Opens the SSID editor for the main network, pre-filled with the stored SSID. If
            // there is no main Wi-Fi data, a snackbar is shown instead.
            case R.id.ll_settings_wifi:
                if (BoxInfo.getInstance().getNetwork().getMainWiFi() != null) {
                    ChangeWifiSsidDialog dialog = new ChangeWifiSsidDialog(getActivity(), BoxInfo.getInstance().getNetwork().getMainWiFi().getSsid(), MAIN_WIFI);
                    dialog.show();

                } else {
                    displaySnackbar(R.string.info_not_available);
                }

                break;

            case R.id.tv_setting_wifi_key:
                // The key dialog receives the auth mode and current key, so it can check or
                // pre-fill the new key for that mode.
                if (BoxInfo.getInstance().getNetwork().getMainWiFi() != null) {
                    // Change key
                    ChangeWifiKeyDialog dialog = new ChangeWifiKeyDialog(getActivity(), BoxInfo.getInstance().getNetwork().getMainWiFi().getAuthMode(),
                            BoxInfo.getInstance().getNetwork().getMainWiFi().getKey(), MAIN_WIFI, R.string.setting_wifi_key_title);
                    dialog.show();

                } else {
                    displaySnackbar(R.string.info_not_available);
                }

                break;

            case R.id.ll_settings_wifi_extender:
                Intent wifiExtenderIntent = new Intent(getActivity(), WifiExtenderActivity.class);
                startActivity(wifiExtenderIntent);

                break;

            // Same flow as the main network, but with GUEST_WIFI so the dialog updates the guest
            // network.
            case R.id.ll_settings_guest_wifi:
                if (BoxInfo.getInstance().getNetwork().getGuestWiFi() != null) {
                    ChangeWifiSsidDialog dialog = new ChangeWifiSsidDialog(getActivity(), BoxInfo.getInstance().getNetwork().getGuestWiFi().getSsid(), GUEST_WIFI);
                    dialog.show();
                } else {
                    displaySnackbar(R.string.info_not_available);
                }

                break;

            case R.id.tv_setting_wifi_guest_key:
                if (BoxInfo.getInstance().getNetwork().getGuestWiFi() != null) {
                    // Change key
                    ChangeWifiKeyDialog dialog = new ChangeWifiKeyDialog(getActivity(), BoxInfo.getInstance().getNetwork().getGuestWiFi().getAuthMode(), BoxInfo.getInstance().getNetwork().getGuestWiFi().getKey(), GUEST_WIFI, R.string.setting_guest_wifi_key_title);
                    dialog.show();

                } else {
                    displaySnackbar(R.string.info_not_available);
                }

                break;

            case R.id.tv_setting_apn:
                Intent apnIntent = new Intent(getActivity(), ApnActivity.class);
                startActivity(apnIntent);
                break;

            case R.id.tv_settings_password:
                ChangePasswordDialog passwordDialog = new ChangePasswordDialog(getActivity());
                passwordDialog.show();
                break;

            case R.id.tv_setting_pin:
                ChangePinDialog changePinDialog = new ChangePinDialog(getActivity());
                changePinDialog.show();
                break;

            // Tapping the tile only flips the switch; the switch listener then sends the request.
            // For example, checked true becomes false, and updateSdCard is called with false.
            case R.id.ll_settings_files_access:
                mFilesAccessSwitch.setChecked(!mFilesAccessSwitch.isChecked());
                break;

            case R.id.ll_settings_language:
                // Passes the current language so the dialog can mark it; it may be null if no
                // language was ever loaded.
                LanguageDialog languageDialog = new LanguageDialog(getActivity(), mCurrentBoxLanguage);
                languageDialog.show();
                break;

            case R.id.txt_setting_about:
                Intent aboutMyBoxIntent = new Intent(getActivity(), AboutMyBoxActivity.class);
                startActivity(aboutMyBoxIntent);
                break;

            case R.id.login_as_admin:
                // Posts a login request tagged with the settings-fragment request code, so the
                // login flow can tell where it started.
                BoxApp.getBus().post(new StartLoginEvent(StartLoginEvent.START_SETTINGS_FRAGMENT_REQUEST));
                break;
            default:
                break;
        }
    }

    /**
     * Get current box guest wifi status and display it on UI.
     */
    private void displayWifiGuestTile() {
        // The block is made visible first, because a prior pass may have hidden it.
        mGuestWifiGlobalLayout.setVisibility(View.VISIBLE);
        GuestWiFi guestWifi = BoxInfo.getInstance().getNetwork().getGuestWiFi();

        if (guestWifi != null) {
            // A null or empty guest SSID shows the not-available text, but the tile and key still
            // become clickable when guest Wi-Fi data exists.
            if (guestWifi.getSsid() == null || guestWifi.getSsid().isEmpty()) {
                setTextViewUnavailable(mGuestWifiSsid);
            } else {
                mGuestWifiSsid.setText(guestWifi.getSsid());
            }

            mGuestWifiTile.setClickable(true);
            mGuestWifiKey.setClickable(true);

        } else {
            // No guest data: the SSID shows not available, and the tile and key stay as
            // displayScreen left them, unclickable.
            setTextViewUnavailable(mGuestWifiSsid);
        }
    }

    /**
     * Get current extender status and display it on UI.
     */
    private void displayExtenderTile() {
        // Visibility is restored here because the tile and divider may have been hidden on an
        // earlier pass.
        mWifiExtenderTile.setVisibility(View.VISIBLE);
        mWifiExtenderDivider.setVisibility(View.VISIBLE);

        // Display extender status and SSID if extender is enabled
        displayExtenderStatus();

        mWifiExtenderTile.setClickable(true);
    }

    /**
     * Shared by the tile display and both extender events, so the status text follows the same
     * rules everywhere.
     */
    private void displayExtenderStatus() {
        Extender extender = BoxInfo.getInstance().getNetwork().getExtender();

        // An enabled extender shows its SSID, or a generic description if the SSID is null or
        // empty; a disabled one shows the disabled text.
        if (extender.isEnabled()) {
            if (extender.getSsid() == null || extender.getSsid().isEmpty()) {
                mWifiExtenderStatus.setText(getString(R.string.setting_wifi_extender_desc));
            } else {
                mWifiExtenderStatus.setText(extender.getSsid());
            }
        } else {
            mWifiExtenderStatus.setText(getString(R.string.wifi_extender_disabled));
        }
    }


    /**
     * Display PIN code setting according to SIM status
     *
     * @param sim : Sim object containing pin code status
     */
    private void displayPinCodeTile(Sim sim) {
        // Exactly one of the PIN tile and the disabled-PIN block is visible: the PIN tile only
        // when the SIM is ready, otherwise the block with a reason.
        int simState = sim.getSimCardState();

        // Skips all work if any PIN view is not bound yet.
        if (mPinTileDisabled == null || mPinTile == null || mSimStatusMsg == null) {
            return;
        }
        // Display pin code setting only if sim state = ready
        if (sim.getSimCardState() != Sim.SIM_STATUS_READY) {
            mPinTileDisabled.setVisibility(View.VISIBLE);
            mPinTile.setVisibility(View.GONE);
            // Display appropriate error message
            int simStatusMsg;
            // PIN required, PUK required and locked all map to one locked message. A missing or
            // invalid SIM has its own message, and any other non-ready state shows the not-ready
            // text.
            switch (simState) {
                case Sim.SIM_STATUS_NO_SIM_OR_INVALID:
                    simStatusMsg = R.string.no_sim_or_invalid;
                    break;
                case Sim.SIM_STATUS_PIN_REQUIRED:
                case Sim.SIM_STATUS_PUK_REQUIRED:
                case Sim.SIM_STATUS_LOCKED:
                    simStatusMsg = R.string.sim_is_locked;
                    break;
                default:
                    simStatusMsg = R.string.sim_not_ready;
                    break;
            }

            mSimStatusMsg.setText(getString(simStatusMsg));
        } else {
            mPinTileDisabled.setVisibility(View.GONE);
            mPinTile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tile is shown right away but stays greyed and unclickable until a current language is
     * known.
     */
    private void displayLanguageTile() {
        mLanguageTile.setVisibility(View.VISIBLE);
        mLanguageDivider.setVisibility(View.VISIBLE);
        if (BoxInfo.getInstance().getCurrentLanguage() != null) {
            // The box's language value is wrapped so that its display label can be looked up as a
            // string resource.
            mCurrentBoxLanguage = new BoxLanguage(BoxInfo.getInstance().getCurrentLanguage());
            mCurrentLanguage.setText(getString(mCurrentBoxLanguage.getLabelResId()));
            mCurrentLanguage.setTextColor(getResources().getColor(R.color.black));
            mLanguageTitle.setTextColor(getResources().getColor(R.color.black));
            mLanguageTile.setClickable(true);
        }
    }

    /**
     * Display the name of the current connected wifi network.
     *
     * @param mainWifi : Main wifi interface
     */
    private void displayWifi(MainWiFi mainWifi) {

        // A null or empty SSID leaves the previous text unchanged; the not-available text is set
        // only by the caller when main Wi-Fi data is missing.
        if (mainWifi.getSsid() != null && !mainWifi.getSsid().isEmpty()) {
            mWifiSsid.setText(mainWifi.getSsid());
        }

        // Main Wi-Fi data now exists, so the SSID and key taps are allowed again.
        mWifiTile.setClickable(true);
        mWifiKey.setClickable(true);


        // Same rules as displayExtenderStatus for the status text, with an extra null check on the
        // extender.
        if (BoxInfo.getInstance().getNetwork().getExtender() != null && BoxInfo.getInstance().getNetwork().getExtender().isEnabled()) {
            Extender extender = BoxInfo.getInstance().getNetwork().getExtender();
            if (extender != null && extender.getSsid() != null && !extender.getSsid().isEmpty()) {
                mWifiExtenderStatus.setText(extender.getSsid());
            } else {
                mWifiExtenderStatus.setText(getString(R.string.setting_wifi_extender_desc));
            }
        } else {
            mWifiExtenderStatus.setText(getString(R.string.wifi_extender_disabled));
        }

        // The extender tile becomes clickable whenever main Wi-Fi exists, even if the extender
        // section is hidden.
        mWifiExtenderTile.setClickable(true);
        // Also fills the guest SSID and enables the guest controls whenever guest data exists,
        // whatever the SSID value.
        if (BoxInfo.getInstance().getNetwork().getGuestWiFi() != null) {
            if (mGuestWifiSsid != null) {
                mGuestWifiSsid.setText(BoxInfo.getInstance().getNetwork().getGuestWiFi().getSsid());
                mGuestWifiTile.setClickable(true);
                mGuestWifiKey.setClickable(true);

            }
        }
    }


    /**
     * Display dialog on error detected.
     *
     * @param message Message to display to the user.
     */
    private void displayErrorDialog(String message) {
        // A modal dialog with a single OK button; used when a failure must be acknowledged, unlike
        // the snackbars used elsewhere.
        new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.dialog_error_title))
                .content(message)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }


    /**
     * Display "not available" message inside a TextView
     *
     * @param tv TextView to change text
     */
    private void setTextViewUnavailable(TextView tv) {
        // Writes the shared not-available placeholder used for any missing value.
        tv.setText(getString(R.string.not_available_value));
    }

    /**
     * Disable click on any views
     *
     * @param views : the views to disable click on
     */
    private void disableClickOnViews(View... views) {
        // Null entries are skipped, so views that are not bound yet do not stop the loop.
        for (View v : views) {
            if (v != null) {
                v.setClickable(false);
            }
        }
    }

    /**
     * Switch file access (buttons and callbacks)
     */
    private void switchFileAccess(boolean isChecked) {
        // The switch and tile are locked until the box answers with SdCardUpdatedEvent or
        // SdCardUpdateErrorEvent, both of which unlock them.
        enableFileAccess(false);
        SdCard sdCard = BoxInfo.getInstance().getSdCard();
        // Only the share flag changes. The share mode is fixed to web, and the file mode, rights
        // and path are resent from the stored SD card data unchanged.
        BoxApp.getBox().updateSdCard(SdCard.SD_SHARE_MODE_WEB, isChecked, sdCard.getShareFileMode(), sdCard.getShareRights(), sdCard.getSharePath());
    }

    /**
     * A change of the switch, by the user or by a tile click, asks the box to share or not.
     */
    private final CompoundButton.OnCheckedChangeListener mFilesAccessListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switchFileAccess(isChecked);
        }
    };

    /**
     * Shows the box's share flag on the switch without sending it back to the box.
     */
    private void displayFileAccess(boolean shared) {
        // Detaching the listener stops setChecked from calling switchFileAccess. Without it, every
        // redraw would send an update request and lock the switch.
        mFilesAccessSwitch.setOnCheckedChangeListener(null);
        mFilesAccessSwitch.setChecked(shared);
        mFilesAccessSwitch.setOnCheckedChangeListener(mFilesAccessListener);
    }

    /**
     * Controls the switch and the tile together, so a locked switch cannot be bypassed by tapping
     * the tile.
     */
    private void enableFileAccess(boolean enable) {
        mFilesAccessSwitch.setEnabled(enable);
        mFilesAccessTile.setClickable(enable);
    }


    @Subscribe
    public void onUpdateCurrentLanguage(UpdateCurrentLanguageSuccessEvent e) {
        // Uses the language carried by the event, because BoxInfo may not hold the new value yet.
        mCurrentBoxLanguage = new BoxLanguage(e.getLanguage());
        // The label is set only if the views are bound; the success snackbar and session event
        // still run.
        if (mCurrentLanguage != null) {
            mLanguageTitle.setTextColor(getResources().getColor(R.color.black));
            mCurrentLanguage.setTextColor(getResources().getColor(R.color.black));
            mCurrentLanguage.setText(mCurrentBoxLanguage.getLabelResId());
        }
        displaySnackbar(R.string.success_update_language);
        // Sends a session event named by a string resource; it needs an attached activity to get
        // the application context.
        AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(),
                getString(R.string.event_settings_language_saved));
    }

    /**
     * Same method name as the success handler, but the bus tells them apart by the event type of
     * the parameter.
     */
    @Subscribe
    public void onUpdateCurrentLanguage(UpdateCurrentLanguageErrorEvent e) {
        displayErrorDialog(getString(R.string.error_update_language));
    }


    /**
     * Both extender events lead to the same redraw of the status text from the stored extender
     * data.
     */
    @Subscribe
    public void onExtenderUpdated(ExtenderUpdatedEvent e) {
        displayExtenderStatus();
    }

    @Subscribe
    public void onExtenderStateUpdated(ExtenderStateUpdatedEvent e) {
        displayExtenderStatus();
    }


    /**
     * Shows the new SSID at once. onUpdateMainWiFiSsidSuccessEvent also receives this event and
     * shows the applying-settings notice.
     */
    @Subscribe
    public void onUpdateMainWiFiSsid(UpdateMainWiFiSsidSuccessEvent e) {
        if (mWifiSsid != null) {
            // Change SSID
            mWifiSsid.setText(e.getNewSsid());
        }
    }

    @Subscribe
    public void onUpdateGuestWiFiSsid(UpdateGuestWiFiSsidSuccessEvent e) {
        if (mGuestWifiSsid != null) {
            mGuestWifiSsid.setText(e.getNewSsid());
        }

    }

    @Subscribe
    public void onFileSharingToggle(SdCardUpdatedEvent event) {
        // Once the update is confirmed, the switch shows it (a refresh meanwhile may have shown
        // the old value), and the switch and tile are enabled again only if a card is still
        // reported inserted.
        displayFileAccess(event.getSdCard().isShareEnable());
        // Re-enabling depends on the stored card state, so a card reported removed keeps the
        // switch locked.
        enableFileAccess(BoxInfo.getInstance().getSdCard().isSdCardInserted());
    }

    @Subscribe
    public void onFileSharingToggle(SdCardUpdateErrorEvent event) {
        // Puts the switch back to the stored share flag, which undoes the user's toggle without
        // sending another request.
        displayFileAccess(BoxInfo.getInstance().getSdCard().isShareEnable()); // Reset initial state of the switch
        displaySnackbar(R.string.error_file_sharing_mode);
        enableFileAccess(BoxInfo.getInstance().getSdCard().isSdCardInserted());
    }


    /**
     * On success the fragment logs, sends a session event and shows the applying-settings notice
     * with the settings request code; it shows no snackbar here.
     */
    @Subscribe
    public void onUpdatePasswordSuccess(UpdatePasswordSuccessEvent e) {
        Log.d(TAG, "update password success");
        AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(),
                getString(R.string.event_settings_password_saved));
        UiTools.displayApplyingSettings(StartLoginEvent.START_SETTINGS_FRAGMENT_REQUEST);
    }

    /**
     * Failures of box requests are reported by snackbar, which shows only while this tab is
     * visible.
     */
    @Subscribe
    public void onUpdatePasswordError(UpdatePasswordErrorEvent e) {
        Log.d(TAG, "update password error");
        displaySnackbar(R.string.error_update_password);
    }

    /**
     * On PIN change success: a snackbar and a session event, with no change to the PIN tile state.
     */
    @Subscribe
    public void onUpdatePinSuccess(UpdatePinSuccessEvent e) {
        displaySnackbar(R.string.success_update_pin);
        AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(),
                getString(R.string.event_settings_pin_saved));
    }

    @Subscribe
    public void onUpdatePinError(UpdatePinErrorEvent e) {
        displaySnackbar(R.string.error_update_pin);
    }

    /**
     * Main and guest key results use separate events, messages and session event names, but follow
     * the same success and error pattern.
     */
    @Subscribe
    public void onUpdateMainWiFiKeySuccess(UpdateMainWiFiKeySuccessEvent e) {
        displaySnackbar(R.string.success_update_wifi_key);
        AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(),
                getString(R.string.event_settings_main_key_saved));
    }

    @Subscribe
    public void onUpdateGuestWiFiKeySuccess(UpdateGuestWiFiKeySuccessEvent e) {
        displaySnackbar(R.string.success_update_guest_wifi_key);
        AzurEngagementTools.sendSessionEvent(getActivity().getApplicationContext(),
                getString(R.string.event_settings_guest_key_saved));
    }

    @Subscribe
    public void onUpdateMainWiFiKeyError(UpdateMainWiFiKeyErrorEvent e) {
        displaySnackbar(R.string.error_update_wifi_key);
    }

    @Subscribe
    public void onUpdateGuestWiFiKeyError(UpdateGuestWiFiKeyErrorEvent e) {
        displaySnackbar(R.string.error_update_guest_wifi_key);
    }

    /**
     * Shows the applying-settings notice for the new main SSID, tagged with the settings request
     * code like the password change.
     */
    @Subscribe
    public void onUpdateMainWiFiSsidSuccessEvent(UpdateMainWiFiSsidSuccessEvent e) {
        UiTools.displayApplyingSettings(StartLoginEvent.START_SETTINGS_FRAGMENT_REQUEST);
    }

    @Subscribe
    public void onUpdateMainWiFiSsidErrorEvent(UpdateMainWiFiSsidErrorEvent e) {
        displaySnackbar(R.string.error_update_wifi_ssid);
    }

    /**
     * Pairs with onUpdateGuestWiFiSsid, which updates the guest SSID text for the same event.
     */
    @Subscribe
    public void onUpdateGuestWiFiSsidSuccessEvent(UpdateGuestWiFiSsidSuccessEvent e) {
        UiTools.displayApplyingSettings(StartLoginEvent.START_SETTINGS_FRAGMENT_REQUEST);
    }

    @Subscribe
    public void onUpdateGuestWiFiSsidErrorEvent(UpdateGuestWiFiSsidErrorEvent e) {
        displaySnackbar(R.string.error_update_guest_wifi_ssid);
    }


    /**
     * Display a snackbar if fragment is currently visible to user
     *
     * @param messageResId message to display (resource id)
     */
    private void displaySnackbar(int messageResId) {
        View view = getView();
        // The message is dropped without notice when the view is gone or the tab is not the
        // visible page.
        if (view != null && getUserVisibleHint()) {
            // Display in a snackbar visible to user
            Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG).show();
        }
    }
}
