/*
 * Carries no data; only its type can be inspected by receivers.
 */
package com.orange.airboxflybox.events.box.apn;

public class SetActiveApnProfileSuccessEvent {

}
