package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.airboxflybox.ConfigAirboxFlyBox;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.AdminSessionExpiredEvent;
import com.orange.airboxflybox.events.auth.LoginErrorEvent;
import com.orange.airboxflybox.events.auth.LoginModalExitEvent;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.BoxNotReadyEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.network.WifiStateChangedEvent;
import com.orange.airboxflybox.events.provider.NoBoxProviderFoundEvent;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.tools.UiTools;
import com.squareup.otto.Subscribe;

/**
 * Activity used for authentication
 */
public class LoginActivity extends AppCompatActivity implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {
    // Extras/Bundles keys
    /**
     * Key for the state of loginActivity;
     */
    public static final String LOGIN_ACTIVITY_STATE_KEY = "LOGIN_ACTIVITY_STATE";
    /**
     * Key for a int identifier of the next activity to start
     */
    public static final String ACTIVITY_TO_START_AFTER_LOGIN_KEY = "ACTIVITY_TO_START";

    /**
     * Constant state :
     * Indicate if user can log in to box with UI
     */
    public static final int STATE_CAN_LOGIN = 0;
    /**
     * Constant state :
     * Box state is not ready, wait no login permitted
     */
    public static final int STATE_BOX_WAIT = 1;
    /**
     * Constant state :
     * Waiting because one request is in progress to box
     */
    public static final int STATE_LOGIN_WAIT = 2;
    /**
     * Constant state :
     * No box found
     */
    public static final int STATE_BOX_NOT_FOUND = 3;
    /**
     * Constant state :
     * Phone not connected to Wi-Fi
     */
    public static final int STATE_NO_WIFI = 4;
    /**
     * Constant state :
     * Box unreachable
     */
    public static final int STATE_RETRIEVE_BOX_DATA_ERROR = 5;
    /**
     * Constant state :
     * Box is doing heavy actions and is considered as unreachable for a limited amount of time.
     * Show a "Please wait" screen with reinit after given delay
     */
    public static final int STATE_APPLYING_SETTINGS = 6;

    /**
     * Delay before reinitializing the box while settings are applied
     */
    protected static final int APPLYING_SETTINGS_DELAY = 6000;

    private Handler mHandler;
    /**
     * Bundle.getInt returns 0 for a missing key, so an intent with extras but no state key starts
     * in STATE_CAN_LOGIN, not this default.
     */
    private int mCurrentState = STATE_BOX_WAIT;

    /**
     * Identifier of the activity to start after login success.
     * If 0, MainActivity is started after login.
     */
    private int mActivityToStartAfter = StartLoginEvent.START_NONE;

    /**
     * Login form view
     */
    private View vLoginForm;
    /**
     * Progress view
     */
    private View vProgress;

    /**
     * Container of error layout
     */
    private LinearLayout mErrorFormLayout;
    /**
     * Text to say success or errors
     */
    private TextView mErrorFormTextView;
    /**
     * View belonging to error form to display state (ex : retry with box icon)
     */
    private ImageView mErrorFormImageView;
    /**
     * Button action for add error layout (ex : retry common logic)
     */
    private Button mErrorFormButton;

    /**
     * Text of the progress view
     */
    private TextView mProgressText;
    private EditText mLoginText;
    private EditText mPasswordText;
    /**
     * Layout to wrap password edit text to put error message when authentication caused by a error in request
     */
    private TextInputLayout mTilPassword;
    /**
     * Button to log to the ui
     */
    private Button mLoginButton;
    /**
     * Button to continue as guest
     */
    private Button mContinueAsGuestButton;
    
    private View vLoginView;
    private View vSplashView;

    /**
     * Basic life cycle method
     *
     * @param savedInstanceState bundle containing previous saved instances
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so events are still received while
        // the activity is paused.
        BoxApp.getBus().register(this);

        AzurEngagementTools.startActivity(this);

        //Get activity to start after login from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // 0 (also the result when the key is absent) means MainActivity is started after
            // login; any other value means return to the caller.
            mActivityToStartAfter = extras.getInt(ACTIVITY_TO_START_AFTER_LOGIN_KEY);
            mCurrentState = extras.getInt(LOGIN_ACTIVITY_STATE_KEY);
        }

        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        if(ConfigAirboxFlyBox.haveSplash()) {
            vLoginView = findViewById(R.id.rl_login);
            vSplashView = findViewById(R.id.rl_splash);

            // The splash is shown only on a plain launch; any extras mean the activity was opened
            // from inside the app, so the login view is shown at once.
            if (extras == null) {
                //Show splash screen first, then login view
                vLoginView.setVisibility(View.GONE);
                vSplashView.setVisibility(View.VISIBLE);
                // A separate Handler is used so that removeCallbacksAndMessages in fillViews
                // cannot cancel hiding the splash; the login view appears 3000 ms after creation
                // whatever the state does.
                Handler listenForUiCreated = new Handler();
                listenForUiCreated.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vLoginView.setVisibility(View.VISIBLE);
                        vSplashView.setVisibility(View.GONE);
                    }
                }, 3000);
            } else {
                vLoginView.setVisibility(View.VISIBLE);
                vSplashView.setVisibility(View.GONE);
            } 
        }

        // Retrieve Error Layout components
        mErrorFormLayout = (LinearLayout) findViewById(R.id.la_error_form);
        mErrorFormTextView = (TextView) findViewById(R.id.tv_error_form);
        mErrorFormImageView = (ImageView) findViewById(R.id.iv_error_form);
        mErrorFormButton = (Button) findViewById(R.id.btn_error_form);
        mErrorFormButton.setOnClickListener(this);

        // Retrieve Login Layout components
        vLoginForm = findViewById(R.id.ll_login_form);
        vProgress = findViewById(R.id.rl_loading_view);
        mProgressText = (TextView) findViewById(R.id.tv_login_intro_text);
        mLoginText = (EditText) findViewById(R.id.edt_login);
        mPasswordText = (EditText) findViewById(R.id.edt_password);
        mTilPassword = (TextInputLayout) findViewById(R.id.til_password);
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mContinueAsGuestButton = (Button) findViewById(R.id.btn_continue_as_guest);
        mLoginText.addTextChangedListener(this);
        mPasswordText.addTextChangedListener(this);
        mPasswordText.setOnEditorActionListener(this);
        mLoginButton.setOnClickListener(this);
        mContinueAsGuestButton.setOnClickListener(this);

        // fillViews depends on this handler; it is first called from onResume, after onCreate has
        // finished.
        mHandler = new Handler();
    }

    /**
     * Basic life cycle method
     */
    @Override
    public void onResume() {
        super.onResume();
        // Ensure to stop loop of Heart Beat
        BoxApp.getBox().stopHeartBeat();

        // Check if connected to Wi-Fi
        if (!BoxApp.getAppReceiver().isWifiConnected()) {
            mCurrentState = STATE_NO_WIFI;
        }
        // Update view according to given state
        fillViews();
    }

    /**
     * Basic life cycle method
     */
    @Override
    public void onPause() {
        super.onPause();
        AzurEngagementTools.endActivity(this);
    }

    /**
     * Case of exit activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BoxApp.getBus().unregister(this);
    }

    /**
     * TextWatcher method to apply special behaviour
     * on events on EditText fields
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * TextWatcher method to manage (enable/disable) login button
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        boolean emptyLogin = mLoginText.getText().toString().isEmpty();
        boolean emptyPassword = mPasswordText.getText().toString().isEmpty();
        // Login is enabled only when both fields are non-empty; emptying the password also hides
        // any previous login error.
        mLoginButton.setEnabled(!emptyLogin && !emptyPassword);
        if (emptyPassword) mTilPassword.setErrorEnabled(false);
    }

    /**
     * TextWatcher method to apply special behaviour
     * on events on EditText fields
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Action listener add to listen keyboard action (press)
     *
     * @return true if the event was processed by this listener
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard Done action triggers login; other editor actions are left to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin();
            handled = true;
        }
        return handled;
    }

    /**
     * View action listener to get actions on click event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.btn_continue_as_guest:
                doContinueAsGuest();
                break;
            case R.id.btn_error_form:
                executeErrorButtonAction();
                break;
        }
    }

    /**
     * Define action of the error button according to the current state of login activity
     */
    private void executeErrorButtonAction() {
        // Only the box-not-found, box-data-error and no-Wi-Fi states have a button action; in
        // other states the click does nothing.
        switch (mCurrentState) {
            case STATE_BOX_NOT_FOUND:
            case STATE_RETRIEVE_BOX_DATA_ERROR:
                mCurrentState = STATE_BOX_WAIT;
                fillViews();
                // Like the splash timer, this Handler is not mHandler, so a fillViews call during
                // the 1000 ms delay does not cancel the reinit.
                Handler delay = new Handler();
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BoxApp.getInstance().reinitBox();
                    }
                }, 1000);

                break;
            case STATE_NO_WIFI:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    /**
     * Action on click to log in button
     */
    private void doLogin() {
        // The text is read once here, so edits made during the 1000 ms delay before the request do
        // not change what is sent.
        final String login = mLoginText.getText().toString();
        final String password = mPasswordText.getText().toString();
        UiTools.hideSoftKeyboard(mPasswordText);
        // The state is set before the delayed request so the progress view shows at once; the
        // result arrives as a LoginSuccessEvent or LoginErrorEvent.
        mCurrentState = STATE_LOGIN_WAIT;
        fillViews();
        AzurEngagementTools.sendSessionEvent(BoxApp.getInstance().getApplicationContext(), getString(R.string.event_connect_as_admin));
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                BoxApp.getBox().login(login, password);
            }
        }, 1000);
    }

    /**
     * Action on click "continue as guest" button.
     */
    private void doContinueAsGuest() {
        AzurEngagementTools.sendSessionEvent(BoxApp.getInstance().getApplicationContext(), getString(R.string.event_connect_as_guest));
        // Mode 0 is the guest mode; the admin mode set on login success is 1.
        BoxApp.getBox().setMode(Box.MODE_GUEST);
        // With a target activity, finishing without setResult returns RESULT_CANCELED to the
        // caller, since only admin login returns RESULT_OK.
        if (mActivityToStartAfter == StartLoginEvent.START_NONE){
            // Go directly to MainActivity
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            // SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking
            // another.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent);
        }
        finish(); // Go back to calling activity
    }

    /**
     * Event listener method
     */
    @Subscribe
    public void onWifiStateChanged(WifiStateChangedEvent event) {
        // Regaining Wi-Fi goes through STATE_BOX_WAIT, which starts box detection again in
        // fillViews.
        if (event.getWifiStatus()) {
            mCurrentState = STATE_BOX_WAIT;
        } else {
            mCurrentState = STATE_NO_WIFI;
        }
        fillViews();
    }

    @Subscribe
    public void onBoxReady(BoxReadyEvent e) {
        mCurrentState = STATE_CAN_LOGIN;
        fillViews();
    }

    @Subscribe
    public void onBoxNotReady(BoxNotReadyEvent e) {
        mCurrentState = STATE_RETRIEVE_BOX_DATA_ERROR;
        fillViews();
    }

    @Subscribe
    public void onNoBoxFound(NoBoxProviderFoundEvent event) {
        // Without Wi-Fi connection, show the Wi-Fi error instead of box not found
        if (!BoxApp.getAppReceiver().isWifiConnected()) {
            mCurrentState = STATE_NO_WIFI;
        } else {
            mCurrentState = STATE_BOX_NOT_FOUND;
        }
        fillViews();
    }

    /**
     * Event listener method
     *
     * @param event Event received
     */
    @Subscribe
    public void onLogin(LoginErrorEvent event) {
        int msgError;
        // Chose exact message according to received error cause
        switch (event.getCause()) {
            // Causes -1, 1 and any unlisted value all show the wrong-credentials message.
            case LoginErrorEvent.LOGIN_ERROR_UNKNOW:
                msgError = R.string.wrong_credentials;
                break;
            case LoginErrorEvent.LOGIN_ERROR_BAD_PASSWORD:
                msgError = R.string.wrong_credentials;
                break;
            case LoginErrorEvent.LOGIN_ERROR_GUEST_WIFI:
                msgError = R.string.admin_guest_wifi;
                break;
            case LoginErrorEvent.LOGIN_ERROR_ADMIN_ALREADY_CONNECTED:
                msgError = R.string.admin_already_connected;
                break;
            case LoginErrorEvent.LOGIN_ERROR_ADMIN_MORE_LOGIN:
                msgError = R.string.admin_more_login;
                break;
            default:
                msgError = R.string.wrong_credentials;
                break;
        }
        // Update UI
        mTilPassword.setErrorEnabled(true);
        mTilPassword.setError(getString(msgError));
        UiTools.hideSoftKeyboard(mPasswordText);
        // The error message set above stays under the password field until the password is emptied
        // or login succeeds.
        mCurrentState = STATE_CAN_LOGIN; // Can make a new try to log
        fillViews();
    }

    /**
     * Event listener method
     */
    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        mTilPassword.setErrorEnabled(false);
        // Set admin mode
        BoxApp.getBox().setMode(Box.MODE_ADMIN);
        // Update data saved in application (connected clients and unread received messages)
        BoxApp.getBox().retrieveConnectedClients();
        BoxApp.getBox().retrieveMessageCount();
        BoxApp.getBox().retrieveWiFi();
        // Stop activity and pass flag indicating how to go to back (according to where login was started)
        if (mActivityToStartAfter != StartLoginEvent.START_NONE) {
            // Return to calling activity
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        } else {
            // Go directly to MainActivity
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
        // send exit event to home
        BoxApp.getBus().post(new LoginModalExitEvent());
        finish();
    }

    @Subscribe
    public void onAdminSessionExpired(AdminSessionExpiredEvent event) {
        // showLoginForm is called directly rather than fillViews, so callbacks already pending on
        // mHandler are not cleared here.
        mCurrentState = STATE_CAN_LOGIN;
        showLoginForm();
    }

    /**
     * Displays progress bar, error form or login/password views according to current state
     */
    private void fillViews() {
        // Clear pending callbacks on mHandler first, so that leaving STATE_APPLYING_SETTINGS
        // cancels its delayed reinit, and entering it again restarts the 6000 ms wait instead of
        // stacking a second reinit.
        mHandler.removeCallbacksAndMessages(null);
        switch (mCurrentState) {
            case STATE_CAN_LOGIN:
                showLoginForm();
                break;
            case STATE_BOX_WAIT:
                showProgress(R.string.please_wait_for_box);
                // Every fillViews in this state starts a new box detection, including each
                // onResume while the state is STATE_BOX_WAIT.
                BoxApp.getInstance().reinitBox(); // To determine if box present
                break;
            case STATE_LOGIN_WAIT:
                showProgress(R.string.please_wait_login);
                break;
            case STATE_BOX_NOT_FOUND:
                displayErrorForm(R.drawable.ic_search, R.string.no_device_detected, R.string.retry);
                break;
            case STATE_RETRIEVE_BOX_DATA_ERROR:
                displayErrorForm(-1, R.string.retrieve_box_data_error, R.string.retry);
                break;
            case STATE_NO_WIFI:
                displayErrorForm(R.drawable.ic_no_wifi, R.string.not_connected_to_wifi, R.string.open_wifi_settings);
                break;
            case STATE_APPLYING_SETTINGS:
                showProgress(R.string.applying_settings);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BoxApp.getInstance().reinitBox();
                    }
                }, APPLYING_SETTINGS_DELAY);
                break;
        }
    }

    /**
     * Displays progress bar on screen
     *
     * @param string Id of String to display as message
     */
    private void showProgress(int string) {
        // Change views visibility
        vLoginForm.setVisibility(View.GONE);
        mErrorFormLayout.setVisibility(View.GONE);
        // Change text and display wanted view
        mProgressText.setText(string);
        vProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Displays an adapted error form
     *
     * @param imageResId   Image resource to add
     * @param textResId    Text resource to add
     * @param btnTextResId Text button resource to add
     */
    private void displayErrorForm(int imageResId, int textResId, int btnTextResId) {
        // Change views visibility
        vProgress.setVisibility(View.GONE);
        vLoginForm.setVisibility(View.GONE);
        mErrorFormLayout.setVisibility(View.VISIBLE);
        // -1 is the marker for "no image"; any other value must be a valid drawable id.
        if (imageResId == -1) {
            mErrorFormImageView.setVisibility(View.GONE);
        } else {
            mErrorFormImageView.setVisibility(View.VISIBLE);
            mErrorFormImageView.setImageDrawable(getResources().getDrawable(imageResId));
        }
        mErrorFormTextView.setText(getString(textResId));
        mErrorFormButton.setText(getString(btnTextResId));
    }

    /**
     * Displays the form to log to the box
     */
    private void showLoginForm() {
        UiTools.hideSoftKeyboard(this);
        // Focus goes to the guest button so that neither text field takes focus and brings the
        // keyboard back.
        mContinueAsGuestButton.requestFocus();
        mContinueAsGuestButton.setEnabled(true);
        vLoginForm.setVisibility(View.VISIBLE);
        vProgress.setVisibility(View.GONE);
        mErrorFormLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished this activity; when no target activity was
        // given, the whole application also exits.
        if (mActivityToStartAfter == StartLoginEvent.START_NONE) { //No activity to start after login, so exit the application
            finish();
            BoxApp.getInstance().exit();
        }
    }
}
