/*
 * Carries one boolean flag set at construction and read back through isEnabled.
 */
package com.orange.airboxflybox.events.box.network;

public class ConnectionStateUpdatedEvent {

    private boolean mEnabled;

    public ConnectionStateUpdatedEvent(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
