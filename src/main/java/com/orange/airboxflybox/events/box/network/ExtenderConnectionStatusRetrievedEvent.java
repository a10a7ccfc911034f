/*
 * Carries one int status code, stored as given with no range check.
 */
package com.orange.airboxflybox.events.box.network;

public class ExtenderConnectionStatusRetrievedEvent {

    private int status;

    public ExtenderConnectionStatusRetrievedEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
