/*
 * Wraps one GeneralInfo object, stored by reference as given, and returns it unchanged.
 */
package com.orange.airboxflybox.events.box;

import com.orange.airboxflybox.model.GeneralInfo;

public class GeneralInfoSuccessEvent {
    /**
     * Package-private rather than private, so classes in this package can read or reassign it
     * directly.
     */
    GeneralInfo mGeneralInfo;

    public GeneralInfoSuccessEvent(GeneralInfo info) {
        super();
        this.mGeneralInfo = info;
    }

    public GeneralInfo getGeneralInfo() {
        return mGeneralInfo;
    }
}
