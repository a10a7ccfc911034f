package com.orange.airboxflybox.events.provider;

/**
 * This event is posted when no box provider is found
 */
public class NoBoxProviderFoundEvent {
}
