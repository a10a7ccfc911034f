package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.box.BoxReadyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's jobs on a Huawei-style box, and those that do not depend on the box's kind.
 */
public class LoginHuaweiTest extends LoginJobs {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    /** Job 5: the box ends the admin session; the screen says so and the admin logs in again. */
    @Test
    public void logsInAgainAfterTheAdminSessionExpires() {
        logInAsAdmin(launch());
        FaqActivity faq = open(FaqActivity.class, null);
        sBox.state().expireSession();
        // What the heart beat timer sends every 20 s.
        BoxApp.getBox().sendHeartBeat();
        awaitText(faq, faq.getString(R.string.admin_session_expired));
        assertEquals(Box.MODE_GUEST, BoxApp.getBox().getMode());

        LoginActivity login = openNext(faq, LoginActivity.class);
        assertEquals(MainActivity.class.getName(), logInAsAdmin(login));
        assertTrue(sBox.state().loggedIn);
    }

    /**
     * Job 5: the phone's mobile network changes, then the phone leaves the box's Wi-Fi: the open
     * screen asks for a login.
     */
    @Test
    public void leavingTheWifiAfterAMobileNetworkChangeAsksForALogin() {
        logInAsAdmin(launch());
        FaqActivity faq = open(FaqActivity.class, null);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        shadowOf(Looper.getMainLooper()).idle();
        Phone.leaveWifi(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(faq.isFinishing());
        LoginActivity login = openNext(faq, LoginActivity.class);
        assertEquals(login.getString(R.string.not_connected_to_wifi), text(login, R.id.tv_error_form));
    }

    /**
     * Job 1: a chooser covers the screen and closes, then the user leaves the app and comes back:
     * the app reads the box again.
     */
    @Test
    public void boxIsReadAgainWhenTheAppComesBackAfterAChooser() {
        ActivityController<FaqActivity> faq = Robolectric.buildActivity(FaqActivity.class).setup();
        mEvents.await(BoxReadyEvent.class);
        awaitAppRequestsAnswered();
        faq.pause().resume();
        faq.pause().stop();
        mEvents.clear();

        faq.restart().resume();
        mEvents.await(BoxReadyEvent.class);
    }

    /** Job 4. */
    @Test
    public void guestContinuesToTheMainScreen() {
        LoginActivity login = launch();
        awaitShown(login, R.id.ll_login_form);
        login.findViewById(R.id.btn_continue_as_guest).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(Box.MODE_GUEST, BoxApp.getBox().getMode());
        assertFalse(sBox.state().loggedIn);
    }

    /** Jobs 1 and 2: the box fails to give its Wi-Fi, the screen says so, and Retry finds it. */
    @Test
    public void unreadableWifiShowsTheDataErrorThenRetryFindsTheBox() {
        sBox.state().failing.add("wlan/multi-basic-settings");
        sBox.state().failing.add("wlan/basic-settings");
        LoginActivity login = launchToTheDataError();
        assertEquals(login.getString(R.string.retry), text(login, R.id.btn_error_form));

        sBox.state().failing.clear();
        login.findViewById(R.id.btn_error_form).performClick();
        Phone.passTime(1000);
        awaitShown(login, R.id.ll_login_form);
    }

    /** Job 1: the answer with the Wi-Fi key breaks off; the screen says the data could not be read. */
    @Test
    public void brokenWifiKeyAnswerShowsTheDataError() {
        sBox.state().failing.add("wlan/multi-basic-settings");
        sBox.state().cutShort.add("wlan/security-settings");
        launchToTheDataError();
    }

    /** Launches the app, whose login screen ends on the box data error. */
    private static LoginActivity launchToTheDataError() {
        LoginActivity login = launch();
        awaitShown(login, R.id.la_error_form);
        assertEquals(login.getString(R.string.retrieve_box_data_error), text(login, R.id.tv_error_form));
        return login;
    }
}
