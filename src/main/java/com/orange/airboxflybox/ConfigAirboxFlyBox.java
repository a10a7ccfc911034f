/*
 * Static app-start hooks: a splash is always asked for, config records a launch with AppRater, and
 * the engagement connection string is chosen by build type.
 */
package com.orange.airboxflybox;

import android.content.Context;

import com.orange.airboxflybox.tools.apprater.AppRater;

public class ConfigAirboxFlyBox {

	public static boolean haveSplash() {
       return true;
   }
	
	public static void config(Context context) {
        AppRater.app_launched(context);
   }

    public static String getAzurEngagementConnectionString() {
        // BUILD_TYPE is "release" in this build, so the first string is returned.
        return BuildConfig.BUILD_TYPE.equals("release") ?
                "Endpoint=anticipation.device.mobileengagement.windows.net;SdkKey=<RELEASE_SDK_KEY>;AppId=<RELEASE_APP_ID>"
                : "Endpoint=anticipation.device.mobileengagement.windows.net;SdkKey=<DEBUG_SDK_KEY>;AppId=<DEBUG_APP_ID>";
    }

}
