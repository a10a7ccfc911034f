/*
 * Wraps a single DataPlan reference fixed at construction, with no setter, and returns it
 * unchanged.
 */
package com.orange.airboxflybox.events.box.datatraffic;

import com.orange.airboxflybox.model.DataPlan;

public class DataPlanSuccessEvent {
    private DataPlan mDataPlan;

    public DataPlanSuccessEvent(DataPlan dataPlan) {
        super();
        this.mDataPlan = dataPlan;
    }

    public DataPlan getDataPlan() {
        return mDataPlan;
    }
}
