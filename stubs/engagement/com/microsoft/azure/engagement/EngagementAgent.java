/*
 * Stand-in for the agent of the Azure Mobile Engagement analytics SDK, which no package registry
 * serves and whose service this machine cannot reach. It sends nothing anywhere: it keeps, in
 * memory and in order, a line for each report the app makes (session events, screens, jobs, app
 * info), so that what the app reports, and when it reports nothing, can be seen.
 */
package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EngagementAgent {

    /** Receives an answer of the agent. */
    public interface Callback<T> {
        void onResult(T result);
    }

    private static EngagementAgent sInstance;

    private final List<String> mReports = new ArrayList<>();

    private EngagementConfiguration mConfiguration;

    private final String mDeviceId = UUID.randomUUID().toString();

    private EngagementAgent() {
    }

    public static synchronized EngagementAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EngagementAgent();
        }
        return sInstance;
    }

    public void init(EngagementConfiguration configuration) {
        mConfiguration = configuration;
    }

    public void getDeviceId(Callback<String> callback) {
        callback.onResult(mDeviceId);
    }

    public void sendSessionEvent(String name, Bundle extras) {
        report("sessionEvent", name, extras);
    }

    public void startActivity(Activity activity, String name, Bundle extras) {
        report("startActivity", name, extras);
    }

    public void endActivity() {
        report("endActivity", null, null);
    }

    public void startJob(String name, Bundle extras) {
        report("startJob", name, extras);
    }

    public void endJob(String name) {
        report("endJob", name, null);
    }

    public void sendJobError(String name, String jobName, Bundle extras) {
        report("jobError", name + " " + jobName, extras);
    }

    public void sendAppInfo(Bundle appInfo) {
        report("appInfo", null, appInfo);
    }

    /**
     * @return the reports made so far, oldest first, each as "kind name {extras}"
     */
    public synchronized List<String> getReports() {
        return new ArrayList<>(mReports);
    }

    private synchronized void report(String kind, String name, Bundle extras) {
        StringBuilder line = new StringBuilder(kind);
        if (name != null) {
            line.append(' ').append(name);
        }
        if (extras != null) {
            line.append(" {");
            for (String key : extras.keySet()) {
                line.append(key).append('=').append(extras.get(key)).append(';');
            }
            line.append('}');
        }
        mReports.add(line.toString());
    }
}
