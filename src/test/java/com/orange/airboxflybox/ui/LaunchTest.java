package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.view.View;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens the login screen: the splash first, then the login form once the box is
 * found and its data loaded.
 */
public class LaunchTest extends BoxTestCase {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void launcherShowsTheSplashThenTheLoginForm() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        View loginForm = activity.findViewById(R.id.ll_login_form);
        assertTrue(activity.findViewById(R.id.rl_splash).isShown());
        assertFalse(loginForm.isShown());

        Phone.passTime(3000);
        Phone.idleUntil(loginForm::isShown);
        assertFalse(activity.findViewById(R.id.rl_splash).isShown());
    }
}
