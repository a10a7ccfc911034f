package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when an error occured during puk code unlocking
 */
public class UnlockPukErrorEvent {
    /**
     * Package-private, so code in the same package can read it without the getter.
     */
    Exception exception;

    public UnlockPukErrorEvent(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
