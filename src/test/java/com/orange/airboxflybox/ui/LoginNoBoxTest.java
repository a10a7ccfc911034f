/*
 * Checks the login screen's error form in two cases where it cannot reach a box: no box answers,
 * and the phone is off the Wi-Fi. Each test launches from the launcher, waits for the error form,
 * and reads its message and button label before tapping that button.
 */
package com.orange.airboxflybox.ui;

import android.provider.Settings;

import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2 when no box answers, or the phone is off the Wi-Fi.
 */
public class LoginNoBoxTest extends LoginScreenCase {

    @Test
    public void noBoxShowsNoDeviceDetectedThenRetryFindsTheBox() throws IOException {
        LoginActivity login = launch();
        awaitShown(login, R.id.la_error_form);
        assertEquals(login.getString(R.string.no_device_detected), text(login, R.id.tv_error_form));
        assertEquals(login.getString(R.string.retry), text(login, R.id.btn_error_form));

        // The box starts only after the error shows, so the retry tap is what finds it; the
        // finally stops it even when the wait for the form fails.
        StandInBox box = StandInBox.start(StandInBox.MODE_HUAWEI);
        try {
            login.findViewById(R.id.btn_error_form).performClick();
            Phone.passTime(1000);
            awaitShown(login, R.id.ll_login_form);
        } finally {
            box.stop();
        }
    }

    @Test
    public void offTheWifiShowsNotConnectedThatOpensTheWifiSettings() {
        // Leaving the Wi-Fi before launch gives the off-Wi-Fi error, whose button reads
        // open_wifi_settings rather than retry.
        Phone.leaveWifi(RuntimeEnvironment.getApplication());
        LoginActivity login = launch();
        awaitShown(login, R.id.la_error_form);
        assertEquals(login.getString(R.string.not_connected_to_wifi), text(login, R.id.tv_error_form));
        assertEquals(login.getString(R.string.open_wifi_settings), text(login, R.id.btn_error_form));

        login.findViewById(R.id.btn_error_form).performClick();
        // Robolectric only records the started intent, so the test reads its action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
