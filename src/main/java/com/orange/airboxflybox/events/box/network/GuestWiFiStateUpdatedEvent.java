/*
 * Carries one boolean flag set at construction and read back through isEnabled.
 */
package com.orange.airboxflybox.events.box.network;

public class GuestWiFiStateUpdatedEvent {

    private boolean enabled;

    public GuestWiFiStateUpdatedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
