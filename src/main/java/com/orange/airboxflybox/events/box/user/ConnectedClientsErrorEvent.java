package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted when an error occured during connected list retrieval from api
 */
public class ConnectedClientsErrorEvent {
}
