/*
 * Wraps one ApnInfo reference set at construction, with no setter, and returns it unchanged.
 */
package com.orange.airboxflybox.events.box.apn;

import com.orange.airboxflybox.model.ApnInfo;

public class ApnProfileListRetrievedEvent {
    private ApnInfo mApnInfo;

    public ApnProfileListRetrievedEvent(ApnInfo apnInfo) {
        super();
        this.mApnInfo = apnInfo;
    }

    public ApnInfo getApnInfo() {
        return mApnInfo;
    }
}
