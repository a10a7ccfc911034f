package com.orange.airboxflybox.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;

/**
 * Manage shared preferences
 */
public class PrefsManager {

    private SharedPreferences mSettings;
    private boolean mCapptainEnabled;

    /**
     * The setting is read once here, defaulting to enabled, and MODE_PRIVATE keeps the file private
     * to the app. setCapptainEnabled changes only this in-memory copy and writes nothing back.
     */
    public PrefsManager() {
        mSettings = BoxApp.getInstance().getSharedPreferences(BoxApp.getInstance().getString(R.string.About_preferences_name), Context.MODE_PRIVATE);
        mCapptainEnabled = mSettings.getBoolean(BoxApp.getInstance().getString(R.string.About_improvement_setting), true);
    }

    /**
     * @return true if CaPPtain reporting is enabled
     */
    public boolean isCapptainEnabled() {
        return mCapptainEnabled;
    }

    public void setCapptainEnabled(boolean capptainEnabled) {
        mCapptainEnabled = capptainEnabled;
    }

}
