/*
 * Tracks the SIM card state, PIN state and remaining PIN and PUK attempts, using the integer codes
 * declared here. Every setter stores its value and then posts a `SimUpdatedEvent` on the
 * application bus, even when the value did not change. Updating several fields therefore posts one
 * event per field.
 */
package com.orange.airboxflybox.model;

import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.sim.SimUpdatedEvent;

public class Sim {
    public static final int SIM_STATUS_UNKNOWN = -1;
    public static final int SIM_STATUS_NO_SIM_OR_INVALID = 0;
    public static final int SIM_STATUS_READY = 1;
    public static final int SIM_STATUS_PIN_REQUIRED = 2;
    public static final int SIM_STATUS_PUK_REQUIRED = 3;
    public static final int SIM_STATUS_LOCKED = 4;
    public static final int SIM_STATUS_INITIALIZING = 5;

    public static final int PIN_STATUS_UNKNOWN = -1;
    public static final int PIN_STATUS_VERIFICATION_FAILED = 0;
    public static final int PIN_STATUS_VERIFICATION_DISABLED = 1;
    public static final int PIN_STATUS_VERIFIED = 2;
    public static final int PIN_STATUS_VERIFICATION_READY = 3;
    public static final int PIN_STATUS_PUK_REQUIRED = 4;
    public static final int PIN_STATUS_PUK_ATTEMPTS_USED_OUT = 5;

    /**
     * Without the constructor these would default to 0, which reads as
     * `SIM_STATUS_NO_SIM_OR_INVALID` and `PIN_STATUS_VERIFICATION_FAILED`; the constructor sets
     * both to -1 (UNKNOWN) instead.
     */
    private int simCardState;
    /**
     * Both attempt counts start at 0, because the constructor leaves them untouched.
     */
    private int remainingPinCodeAttemptCount;
    private int remainingPukCodeAttemptCount;
    private int pinCodeState;

    public Sim() {
        simCardState = SIM_STATUS_UNKNOWN;
        pinCodeState = PIN_STATUS_UNKNOWN;
    }

    public int getSimCardState() {
        return simCardState;
    }

    public void setSimCardState(int simCardState) {
        // Assigned before the event is posted, so a subscriber that reads the state back on the
        // event sees the new value.
        this.simCardState = simCardState;
        BoxApp.getBus().post(new SimUpdatedEvent());
    }

    public int getPinCodeState() {
        return pinCodeState;
    }

    public void setPinCodeState(int pinCodeState) {
        this.pinCodeState = pinCodeState;
        BoxApp.getBus().post(new SimUpdatedEvent());
    }

    public int getRemainingPinCodeAttemptCount() {
        return remainingPinCodeAttemptCount;
    }

    public void setRemainingPinCodeAttemptCount(int remainingPinCodeAttemptCount) {
        this.remainingPinCodeAttemptCount = remainingPinCodeAttemptCount;
        BoxApp.getBus().post(new SimUpdatedEvent());
    }

    public int getRemainingPukCodeAttemptCount() {
        return remainingPukCodeAttemptCount;
    }

    public void setRemainingPukCodeAttemptCount(int remainingPukCodeAttemptCount) {
        this.remainingPukCodeAttemptCount = remainingPukCodeAttemptCount;
        BoxApp.getBus().post(new SimUpdatedEvent());
    }
}
