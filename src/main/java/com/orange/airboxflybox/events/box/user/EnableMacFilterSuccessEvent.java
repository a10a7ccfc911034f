package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted when mac filter is enabled successfully
 */
public class EnableMacFilterSuccessEvent {
}
