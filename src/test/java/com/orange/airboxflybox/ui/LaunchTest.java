package com.orange.airboxflybox.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.tools.AzurEngagementTools;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import standin.StandInBox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens the login screen: the splash first, then the login form once the box is
 * found and its data loaded. The app's start also reports a phone's legacy analytics id.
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

    /**
     * On a phone upgraded from the old version, whose settings keep its legacy analytics id, the
     * app's start reports that id.
     */
    @Test
    public void startAfterAnUpgradeReportsTheLegacyId() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE).edit()
                .putString("deviceID", "legacy-id").commit();
        AzurEngagementTools.startEngagement(app);
        List<String> reports = EngagementAgent.getInstance(app).getReports();
        assertTrue(reports.toString(), reports.contains("appInfo {uid_capp=legacy-id;}"));
    }
}
