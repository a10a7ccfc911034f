/*
 * No fields; the explicit constructor only delegates to Object's constructor.
 */
package com.orange.airboxflybox.events.box.datatraffic;

public class DataTrafficRefreshedEvent {
    public DataTrafficRefreshedEvent() {
        super();
    }
}
