/*
 * Stand-in for the process helper of the Azure Mobile Engagement analytics SDK, which no package
 * registry serves. The real SDK runs a service in a process of its own named ":Engagement"; this
 * tells whether the calling process is that one.
 */
package com.microsoft.azure.engagement;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class EngagementAgentUtils {

    private EngagementAgentUtils() {
    }

    public static boolean isInDedicatedEngagementProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName != null && process.processName.endsWith(":Engagement");
                }
            }
        }
        return false;
    }
}
