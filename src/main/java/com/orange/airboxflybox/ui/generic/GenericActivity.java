/*
 * Base for the app's screens that ties each activity to the shared event bus and sends the user to
 * the login screen whenever Wi-Fi is lost. The activity and its private OttoHolder are registered
 * in onCreate and unregistered in onDestroy, so events reach it for its whole lifetime, not just
 * while it is visible. Login is requested by posting a StartLoginEvent. OttoHolder turns that
 * event into a LoginActivity started for a result. onActivityResult then opens the messages or
 * users screen named by the returned request code.
 */
package com.orange.airboxflybox.ui.generic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.auth.AdminSessionExpiredEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.network.WifiStateChangedEvent;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.ui.LoginActivity;
import com.orange.airboxflybox.ui.MessagesActivity;
import com.orange.airboxflybox.ui.UsersActivity;
import com.squareup.otto.Subscribe;

/**
 * Base activity that registers itself and a login event subscriber on the application bus.
 */
public abstract class GenericActivity extends AppCompatActivity {
    /** Subscriber object registered on the bus alongside the activity **/
    private OttoHolder mOttoHolder = new OttoHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are registered because the activity and OttoHolder are separate
        // subscribers. The matching unregister calls in onDestroy keep the bus from holding on to
        // a destroyed activity.
        BoxApp.getBus().register(this);
        BoxApp.getBus().register(mOttoHolder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AzurEngagementTools.startActivity(this);

        // Checked on every resume, so returning to any screen without a Wi-Fi connection tears
        // down the box state and posts a login request, which the OttoHolder of each
        // still-registered activity receives.
        if (!BoxApp.getAppReceiver().isWifiConnected()) // show login screen
        {
            BoxApp.getBox().destroy();
            BoxApp.getBus().post(new StartLoginEvent());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AzurEngagementTools.endActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BoxApp.getBus().unregister(this);
        BoxApp.getBus().unregister(mOttoHolder);

    }

    /**
     * Closes the activity when the home button is selected
     *
     * @param item the selected menu item
     * @return true | super.onOptionsItemSelected(item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result opens a follow-up screen; a cancelled login or an unrecognised
        // request code leaves the user on this screen.
        if (resultCode == RESULT_OK) {
            Intent intent;
            switch (requestCode) {
                case StartLoginEvent.START_MESSAGES_ACTIVITY_REQUEST:
                    intent = new Intent(this, MessagesActivity.class);
                    startActivity(intent);
                    break;
                case StartLoginEvent.START_USERS_ACTIVITY_REQUEST:
                    intent = new Intent(this, UsersActivity.class);
                    startActivity(intent);
                    break;
            }

        }

    }

    /**
     * Bus subscriber handling login related events
     */
    private class OttoHolder {
        @Subscribe
        public void onAskedToStartLogin(StartLoginEvent event) {
            // The same request code is passed as the extra and to startActivityForResult, so
            // onActivityResult can tell which screen to open after login.
            Intent intent = new Intent(GenericActivity.this, LoginActivity.class);
            intent.putExtra(LoginActivity.ACTIVITY_TO_START_AFTER_LOGIN_KEY, event.getRequestCode());
            intent.putExtra(LoginActivity.LOGIN_ACTIVITY_STATE_KEY, event.getLoginActivityState());

            // SINGLE_TOP prevents a second LoginActivity from being launched when one is already
            // at the top of the stack, so repeated login requests do not stack copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, event.getRequestCode());
            // Without Wi-Fi this screen is also finished, so the login screen is left in its place
            // rather than sitting above it.
            if (!BoxApp.getAppReceiver().isWifiEnabled() ||
                    !BoxApp.getAppReceiver().isWifiConnected()) {
                finish();
            }
        }

        @Subscribe
        public void onAdminSessionExpired(AdminSessionExpiredEvent event) {
            // The notice is shown on the activity's root content view, and login is then requested
            // with a default StartLoginEvent.
            Snackbar.make(findViewById(android.R.id.content), R.string.admin_session_expired,
                    Snackbar.LENGTH_SHORT).show();
            onAskedToStartLogin(new StartLoginEvent());
        }

        @Subscribe
        public void onWifiStateChanged(WifiStateChangedEvent event) {
            // Only a false status, meaning disconnected, triggers login; a reconnection is ignored
            // here.
            if (!event.getWifiStatus()) // disconnected
            {
                onAskedToStartLogin(new StartLoginEvent());
            }
        }
    }

}
