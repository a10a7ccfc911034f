/*
 * Wraps one Extender, set in the constructor and returned unchanged by its getter.
 */
package com.orange.airboxflybox.events.box.network;

import com.orange.airboxflybox.model.Extender;

public class ExtenderRetrievedEvent {

    private Extender mExtender;

    public ExtenderRetrievedEvent(Extender extender) {
        mExtender = extender;
    }

    public Extender getExtender() {
        return mExtender;
    }
}
