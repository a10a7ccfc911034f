/*
 * Plain mutable holder for a data plan's billing day, limit, alert threshold percentage and unit
 * code, with no checks on any value.
 */
package com.orange.airboxflybox.model;

public class DataPlan {
    /**
     * Codes stored in `dataUnit`. A new instance holds 0, which is `DATA_UNIT_B` and not
     * `DATA_UNIT_UNKNOWN`, because the constructor sets nothing.
     */
    public static final int DATA_UNIT_UNKNOWN = -1;
    public static final int DATA_UNIT_B = 0;
    public static final int DATA_UNIT_KB = 1;
    public static final int DATA_UNIT_MB = 2;
    public static final int DATA_UNIT_GB = 3;

    private int monthlyBillingDay;
    /**
     * Stored as given; its unit is whatever code `dataUnit` holds, and the class converts nothing.
     */
    private long dataLimit;
    private int thresholdPercentage;
    private int dataUnit;

    public DataPlan() {
    }

    public int getMonthlyBillingDay() {
        return monthlyBillingDay;
    }

    public void setMonthlyBillingDay(int monthlyBillingDay) {
        this.monthlyBillingDay = monthlyBillingDay;
    }

    public long getDataLimit() {
        return dataLimit;
    }

    public void setDataLimit(long dataLimit) {
        this.dataLimit = dataLimit;
    }

    public int getThresholdPercentage() {
        return thresholdPercentage;
    }

    public void setThresholdPercentage(int thresholdPercentage) {
        this.thresholdPercentage = thresholdPercentage;
    }

    public int getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(int dataUnit) {
        this.dataUnit = dataUnit;
    }

}
