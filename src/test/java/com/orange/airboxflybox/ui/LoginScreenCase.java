package com.orange.airboxflybox.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;

import org.junit.After;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the login screen as its user does: opened from the launcher, or by the screen that asks
 * for a login.
 */
public abstract class LoginScreenCase extends BoxTestCase {

    /** How long the launcher's splash stays. */
    private static final long SPLASH_MS = 3000;
    /** How long the login screen waits before it sends the login. */
    private static final long LOGIN_DELAY_MS = 1000;

    /**
     * The heart beat of an admin login runs on its own timer, which would outlive the test.
     */
    @After
    public void stopHeartBeat() {
        BoxApp.getBox().stopHeartBeat();
    }

    /** Opens the app from the launcher and lets the splash go. */
    protected static LoginActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity activity = open(LoginActivity.class, launch);
        Phone.passTime(SPLASH_MS);
        return activity;
    }

    /** Starts a screen as Android does for the intent (null: as the only screen of its task). */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the given one started, which must be of the given type. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected static void awaitShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        Phone.idleUntil(view::isShown, () -> "for " + activity.getResources().getResourceEntryName(id));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.edt_login)).setText(user);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
    }

    /** Fills the shown login form, taps "log in" and lets the screen send the login. */
    protected static void logIn(LoginActivity activity, String user, String password) {
        awaitShown(activity, R.id.ll_login_form);
        type(activity, user, password);
        awaitAppRequestsAnswered();
        activity.findViewById(R.id.btn_login).performClick();
        Phone.passTime(LOGIN_DELAY_MS);
    }

    /** Logs in as the box's admin, and returns the name of the screen the login screen opened. */
    protected static String logInAsAdmin(LoginActivity activity) {
        logIn(activity, sBox.state().adminUser, sBox.state().adminPassword);
        Phone.idleUntil(activity::isFinishing, () -> "for the login to end");
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
