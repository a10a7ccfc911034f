package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted when an error occured during disable mac filter from api
 */
public class DisableMacFilterErrorEvent {
}
