/*
 * Wraps one Network, set in the constructor and returned unchanged by its getter.
 */
package com.orange.airboxflybox.events.box.network;

import com.orange.airboxflybox.model.Network;

public class NetworkReadyEvent {
    private Network network;
    public NetworkReadyEvent(Network network) {
        this.network = network;
    }
    public Network getNetwork() {
        return network;
    }
}
