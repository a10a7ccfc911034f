package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted when mac filter is disabled successfully from api
 */
public class DisableMacFilterSuccessEvent {
}
