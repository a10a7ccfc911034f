/*
 * Holds the APN profiles reported for the box and the id of the active one; haveActiveProfile is
 * true only for a non-null, non-empty id.
 */
package com.orange.airboxflybox.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ApnInfo {

    private List<ApnProfile> mApnProfileList = new ArrayList<>();

    private String mActiveProfile;

    public void setActiveProfile(String activeProfileId) {

        mActiveProfile = activeProfileId;

    }

    public void addApnProfile(ApnProfile apnProfile) {
        mApnProfileList.add(apnProfile);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<ApnProfile> getApnProfileList() {
        return mApnProfileList;
    }


    public String getActiveProfile() {
        return mActiveProfile;
    }

    public boolean haveActiveProfile() {
        return !TextUtils.isEmpty(mActiveProfile);
    }
}
