package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted to request a refresh of the users
 */
public class RefreshUsersEvent {
}
