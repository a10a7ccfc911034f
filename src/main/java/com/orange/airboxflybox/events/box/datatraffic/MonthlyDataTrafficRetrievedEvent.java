/*
 * Holds one DataTraffic reference given at construction, never replaced afterward, and returns it
 * as stored.
 */
package com.orange.airboxflybox.events.box.datatraffic;

import com.orange.airboxflybox.model.DataTraffic;

public class MonthlyDataTrafficRetrievedEvent {
    private DataTraffic dataTraffic;

    public MonthlyDataTrafficRetrievedEvent(DataTraffic dataTraffic) {
        super();
        this.dataTraffic = dataTraffic;
    }

    public DataTraffic getDataTraffic() {
        return dataTraffic;
    }
}
