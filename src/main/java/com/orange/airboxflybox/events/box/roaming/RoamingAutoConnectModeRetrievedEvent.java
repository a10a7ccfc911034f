package com.orange.airboxflybox.events.box.roaming;

/**
 * This event is posted when roaming auto connect mode is retrieved from api
 */
public class RoamingAutoConnectModeRetrievedEvent {
    /**
     * The flag is private with no setter, so it cannot change after the event is built.
     */
    private boolean mRoamingAutoConnect;

    public RoamingAutoConnectModeRetrievedEvent(boolean roamingAutoConnect) {
        this.mRoamingAutoConnect = roamingAutoConnect;
    }

    public boolean isRoamingAutoConnectModeEnabled() {
        return mRoamingAutoConnect;
    }
}
