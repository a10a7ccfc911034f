package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when an error occured during pin code unlocking
 */
public class UnlockPinErrorEvent {
    private Exception exception;

    /**
     * Keeps the failure cause so subscribers can react to the specific error.
     */
    public UnlockPinErrorEvent(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

}
