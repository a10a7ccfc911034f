package com.orange.airboxflybox.events.box.user;

import com.orange.airboxflybox.model.MacFilter;

/**
 * This event is posted when mac filter is retrieved from api
 */
public class MacFilterSuccessEvent {
    /**
     * The field is public, so subscribers can read or replace it without the getter.
     */
    public MacFilter macFilter;

    public MacFilterSuccessEvent(MacFilter macFilter) {
        this.macFilter = macFilter;
    }

    public MacFilter getMacFilter() {
        return macFilter;
    }
}
