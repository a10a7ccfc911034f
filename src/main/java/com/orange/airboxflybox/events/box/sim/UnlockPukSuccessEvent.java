package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when a sim puk is unlocked successfully from api
 */
public class UnlockPukSuccessEvent {
}
