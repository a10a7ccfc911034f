/*
 * Carries one boolean flag set at construction and read back through isEnabled.
 */
package com.orange.airboxflybox.events.box.network;

public class ConnectionStateUpdateErrorEvent {

    private boolean mEnabled;

    public ConnectionStateUpdateErrorEvent(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
