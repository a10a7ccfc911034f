package com.orange.airboxflybox.events.provider;

import com.orange.airboxflybox.provider.BoxProvider;

/**
 * This event is posted when a box provider has been found
 */
public class BoxProviderFoundEvent {
    private BoxProvider boxProvider;

    public BoxProviderFoundEvent(BoxProvider boxProvider) {
        this.boxProvider = boxProvider;
    }

    public BoxProvider getBoxProvider() {
        return boxProvider;
    }

    /**
     * The provider can be swapped after posting, so every reader of this event sees the
     * replacement.
     */
    public void setBoxProvider(BoxProvider boxProvider) {
        this.boxProvider = boxProvider;
    }
}
