package com.orange.airboxflybox.tools.apprater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;

/**
 * Asks the user to rate the app once it has been used for a while: after a number of launches
 * and days since the first launch. "Rate" opens the app's page in the store, "Later" asks again
 * after as many launches, "No thanks" never asks again. The counts live in shared preferences.
 */
public final class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAY_IN_MILLISECONDS = 24L * 60L * 60L * 1000L;

    private static final String PREFS_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    private static Market sMarket = new GoogleMarket();

    private AppRater() {
    }

    /**
     * Counts a launch, and shows the rating prompt once enough launches and days have passed.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_IN_MILLISECONDS) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        final String appName = context.getString(R.string.application_name);
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.rate_title, appName))
                .content(context.getString(R.string.rate_message, appName))
                .positiveText(R.string.rate)
                .neutralText(R.string.rate_later)
                .negativeText(R.string.rate_no_thanks)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, sMarket.getMarketURI(context)));
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).apply();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
