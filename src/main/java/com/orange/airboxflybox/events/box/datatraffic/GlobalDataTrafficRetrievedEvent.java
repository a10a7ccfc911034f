/*
 * Wraps one DataTraffic reference, set once in the constructor with no setter, and returns that
 * same reference.
 */
package com.orange.airboxflybox.events.box.datatraffic;

import com.orange.airboxflybox.model.DataTraffic;

public class GlobalDataTrafficRetrievedEvent {
    private DataTraffic dataTraffic;

    public GlobalDataTrafficRetrievedEvent(DataTraffic dataTraffic) {
        super();
        this.dataTraffic = dataTraffic;
    }

    public DataTraffic getDataTraffic() {
        return dataTraffic;
    }
}
