/*
 * Wraps the Engagement agent so the app can report screens, session events, jobs and app info.
 * Every reporting call is skipped unless the prefs manager's isCapptainEnabled flag is set.
 * startEngagement initialises the agent from the configured connection string, then sends the
 * stored or derived id through migrate and, in debug builds, logs the agent's device id. Screen
 * reporting goes through mTagMap, which maps a class simple name to a string resource id.
 * getTagName resolves that id to the tracked name, and classes absent from the map are not
 * reported.
 */
package com.orange.airboxflybox.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementConfiguration;
import com.orange.airboxflybox.BuildConfig;
import com.orange.airboxflybox.ConfigAirboxFlyBox;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AzurEngagementTools {

    /**
     * Keys of mTagMap. Each value is a class simple name, so startActivity can find an activity by
     * its own class, while other callers pass one of these constants to
     * startActivityWithClassName.
     */
    public static final String LOGIN = "LoginActivity";
    public static final String DASHBOARD = "DashboardTabFragment";
    public static final String FILES = "FilesListFragment";
    public static final String SETTINGS = "SettingsTabFragment";
    public static final String MESSAGE_INBOX = "MessageInboxActivity";
    public static final String MESSAGE_OUTBOX = "MessageOutboxActivity";
    public static final String MESSAGE_DRAFT = "MessageDraftActivity";
    public static final String MESSAGE_TRASH = "MessageTrashActivity";
    public static final String MESSAGE_COMPOSE = "MessageNewActivity";
    public static final String USERS = "UsersActivity";
    public static final String MESSAGE_LIST = "MessagesActivity";
    public static final String ABOUT = "AboutMyBoxActivity";
    public static final String USER_GUIDE = "UserGuideActivity";
    public static final String FAQ = "FaqActivity";
    public static final String APP_INFO = "AppInfoActivity";
    public static final String APN = "ApnActivity";

    /**
     * Maps a class simple name to the string resource id of the name reported to the agent. It is
     * filled once in the static block below and afterwards only read by getTagName.
     */
    private static ArrayMap<String, Integer> mTagMap = new ArrayMap<>();

    static {
        mTagMap.put(LOGIN, R.string.activity_admin);
        mTagMap.put(DASHBOARD, R.string.activity_dashboard);
        mTagMap.put(FILES, R.string.activity_files);
        mTagMap.put(SETTINGS, R.string.activity_settings);
        mTagMap.put(MESSAGE_INBOX, R.string.activity_messages_inbox);
        mTagMap.put(MESSAGE_OUTBOX, R.string.activity_messages_outbox);
        mTagMap.put(MESSAGE_DRAFT, R.string.activity_messages_draft);
        mTagMap.put(MESSAGE_TRASH, R.string.activity_messages_trash);
        mTagMap.put(MESSAGE_COMPOSE, R.string.activity_messages_compose);
        mTagMap.put(USERS, R.string.activity_users);
        mTagMap.put(MESSAGE_LIST, R.string.activity_messages);
        mTagMap.put(ABOUT, R.string.activity_about);
        mTagMap.put(FAQ, R.string.activity_faq);
        mTagMap.put(USER_GUIDE, R.string.activity_user_guide);
        mTagMap.put(APP_INFO, R.string.activity_app_info);
        mTagMap.put(APN, R.string.activity_profile_apn);
    }

    /**
     * The agent is initialised before migrate runs, because migrate sends app info through the
     * same agent instance.
     */
    public static void startEngagement(Context ctx) {
        EngagementConfiguration engagementConfiguration = new EngagementConfiguration();
        engagementConfiguration.setConnectionString(ConfigAirboxFlyBox.getAzurEngagementConnectionString());
        EngagementAgent.getInstance(ctx).init(engagementConfiguration);
        migrate(ctx);
        showDeviceId(ctx);
    }

    private static void showDeviceId(Context context) {
        // Only debug builds query the id. The agent hands it back through the callback rather than
        // as a return value.
        if(BuildConfig.BUILD_TYPE.equals("debug")) {
            EngagementAgent.getInstance(context).getDeviceId(new EngagementAgent.Callback<String>() {
                @Override
                public void onResult(String deviceId) {
                    Log.e("AzME", "Got my device id:" + deviceId);
                }
            });
        }
    }

    /**
     * Sends the legacy id as the "uid_capp" app info: the one the prefs hold, or, when none is
     * stored, one derived as the legacy SDK did. Nothing is sent if no id is stored and ANDROID_ID
     * is null or MD5 is unavailable.
     */
    private static void migrate(Context context) {
        SharedPreferences capptainPrefs = context.getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE);
        // getString returns null when the key is absent, which sends control to the derivation
        // branch.
        String deviceId_capp = capptainPrefs.getString("deviceID", null);
        if (deviceId_capp == null) {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    // The digest input is brand, model and ANDROID_ID concatenated with no
                    // separator. The result only matches an id derived the same way if this exact
                    // order is kept.
                    md.update((Build.BRAND + Build.MODEL + android_id).getBytes());
                    byte mb_array[] = md.digest();
                    StringBuilder hexString = new StringBuilder(mb_array.length * 2);
                    for (int i = 0; i < mb_array.length; i++) {
                        // Masking with 0xff turns the signed byte into 0..255, and values below
                        // 0x10 get a leading zero so each byte yields two characters. For example,
                        // byte -1 becomes 255, written as ff, and byte 10 becomes 0a. The 16-byte
                        // MD5 digest therefore gives 32 characters.
                        if (((int) mb_array[i] & 0xff) < 0x10) {
                            hexString.append("0");
                        }
                        hexString.append(Integer.toString((int) mb_array[i] & 0xff, 0x10));
                    }
                    deviceId_capp = hexString.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }
        if (deviceId_capp != null) {
            // appInfo checks isCapptainEnabled again, so the id is dropped when the flag is off.
            appInfo(context, "uid_capp", deviceId_capp);
        }
    }

    /**
     * Returns null for any class name missing from mTagMap; otherwise returns the localised string
     * for the mapped resource.
     */
    public static String getTagName(Context ctx, String className) {
        Integer id = mTagMap.get(className);
        return id == null ? null : ctx.getString(id);
    }

    /**
     * Sends eventName with a single key/value extra; the overload below sends the event with no
     * extras.
     */
    public static void sendSessionEvent(Context ctx, String eventName, String key, String value) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            Bundle values = new Bundle();
            values.putString(key, value);
            EngagementAgent.getInstance(ctx).sendSessionEvent(eventName, values);
        }
    }

    public static void sendSessionEvent(Context ctx, String eventName) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            EngagementAgent.getInstance(ctx).sendSessionEvent(eventName, null);
        }
    }

    /**
     * Takes the map key from the caller instead of from the activity's class, so the key need not
     * be the activity's own class name. Unknown keys report nothing.
     */
    public static void startActivityWithClassName(Activity activity, String className) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            String name = getTagName(activity.getApplicationContext(), className);
            if (name != null) {
                EngagementAgent.getInstance(activity.getApplicationContext()).startActivity(activity, name, null);
            }
        }
    }

    /**
     * Uses the runtime class's simple name, so a subclass of a mapped activity is not found unless
     * its own simple name is in mTagMap.
     */
    public static void startActivity(Activity a) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            String name = getTagName(a.getApplicationContext(), a.getClass().getSimpleName());
            if (name != null) {
                EngagementAgent.getInstance(a.getApplicationContext()).startActivity(a, name, null);
            }
        }
    }

    /**
     * Takes no name and ends whatever activity the agent currently tracks, pairing with the two
     * start calls above.
     */
    public static void endActivity(Activity a) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            EngagementAgent.getInstance(a.getApplicationContext()).endActivity();
        }
    }

    /**
     * stopJob and errorJob must pass this same jobName to refer to the job.
     */
    public static void startJob(Context ctx, String jobName) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            EngagementAgent.getInstance(ctx).startJob(jobName, null);
        }
    }

    public static void stopJob(Context ctx, String jobName) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            EngagementAgent.getInstance(ctx).endJob(jobName);
        }
    }

    public static void errorJob(Context ctx, String jobName, String error) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            // The agent takes the error first and the job name second, the reverse of this
            // method's parameters.
            EngagementAgent.getInstance(ctx).sendJobError(error, jobName, null);
        }
    }

    /**
     * Each appInfo overload wraps one entry in a fresh Bundle. They differ only in the Bundle
     * setter, so the value keeps its string, boolean or int type.
     */
    public static void appInfo(Context ctx, String key, String value) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            Bundle b = new Bundle();
            b.putString(key, value);
            EngagementAgent.getInstance(ctx).sendAppInfo(b);
        }
    }

    public static void appInfo(Context ctx, String key, Boolean value) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            Bundle b = new Bundle();
            // When the flag is set, a null Boolean fails on unboxing with a NullPointerException.
            b.putBoolean(key, value);
            EngagementAgent.getInstance(ctx).sendAppInfo(b);
        }
    }

    public static void appInfo(Context ctx, String key, int value) {
        if (BoxApp.getPrefsManager().isCapptainEnabled()) {
            Bundle b = new Bundle();
            b.putInt(key, value);
            EngagementAgent.getInstance(ctx).sendAppInfo(b);
        }
    }
}
