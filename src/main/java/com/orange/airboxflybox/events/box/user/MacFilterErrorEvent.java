package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted when an error occured during mac filter retrieval from api
 */
public class MacFilterErrorEvent {
}
