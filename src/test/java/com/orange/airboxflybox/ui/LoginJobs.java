package com.orange.airboxflybox.ui;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.tools.UiTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1, 3, 5 and 6 on the login screen, against the box a subclass picks.
 */
public abstract class LoginJobs extends LoginScreenCase {

    /** Jobs 1 and 3: the launcher finds the box, the admin logs in and the main screen opens. */
    @Test
    public void launchFindsTheBoxThenTheAdminLogsIn() {
        assertEquals(MainActivity.class.getName(), logInAsAdmin(launch()));

        assertEquals(Box.MODE_ADMIN, BoxApp.getBox().getMode());
        assertTrue(sBox.state().loggedIn);
    }

    @Test
    public void loginButtonWaitsForBothFieldsAndErrorsShowUnderThePassword() {
        LoginActivity login = launch();
        awaitShown(login, R.id.ll_login_form);
        View button = login.findViewById(R.id.btn_login);
        BoxState box = sBox.state();
        type(login, box.adminUser, "");
        assertFalse(button.isEnabled());
        type(login, "", box.adminPassword);
        assertFalse(button.isEnabled());

        logIn(login, box.adminUser, "not-" + box.adminPassword);
        awaitShown(login, R.id.ll_login_form);
        TextInputLayout password = (TextInputLayout) login.findViewById(R.id.til_password);
        assertEquals(login.getString(R.string.wrong_credentials), String.valueOf(password.getError()));
        assertEquals(1, box.loginFailures);

        box.loggedInElsewhere = true;
        logIn(login, box.adminUser, box.adminPassword);
        awaitShown(login, R.id.ll_login_form);
        assertEquals(login.getString(R.string.admin_already_connected), String.valueOf(password.getError()));
        assertFalse(login.isFinishing());
    }

    /**
     * Job 5: a screen comes back while the phone is off the box's Wi-Fi; once the phone is back
     * on it, the box is found again and the admin logs in again.
     */
    @Test
    public void logsInAgainWhenThePhoneIsBackOnTheWifi() {
        logInAsAdmin(launch());
        Phone.leaveWifi(RuntimeEnvironment.getApplication());
        FaqActivity faq = open(FaqActivity.class, null);
        assertTrue(faq.isFinishing());
        LoginActivity login = openNext(faq, LoginActivity.class);
        assertEquals(login.getString(R.string.not_connected_to_wifi), text(login, R.id.tv_error_form));

        Phone.rejoinWifi(RuntimeEnvironment.getApplication(), StandInBox.host());
        assertEquals(MainActivity.class.getName(), logInAsAdmin(login));
        assertEquals(Box.MODE_ADMIN, BoxApp.getBox().getMode());
    }

    /**
     * Job 6: after a change that the box applies, the login screen waits, then finds the box
     * again, and the admin logs in again.
     */
    @Test
    public void waitsWhileTheBoxAppliesSettingsThenLogsInAgain() {
        logInAsAdmin(launch());
        FaqActivity faq = open(FaqActivity.class, null);
        UiTools.displayApplyingSettings(StartLoginEvent.START_NONE);
        assertEquals(Box.MODE_GUEST, BoxApp.getBox().getMode());
        LoginActivity login = openNext(faq, LoginActivity.class);
        assertEquals(login.getString(R.string.applying_settings), text(login, R.id.tv_login_intro_text));

        mEvents.clear();
        Phone.passTime(LoginActivity.APPLYING_SETTINGS_DELAY);
        mEvents.await(BoxReadyEvent.class);
        assertEquals(MainActivity.class.getName(), logInAsAdmin(login));
        assertEquals(Box.MODE_ADMIN, BoxApp.getBox().getMode());
    }
}
