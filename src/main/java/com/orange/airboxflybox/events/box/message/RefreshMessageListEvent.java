/*
 * Holds no data; receivers react to its type alone.
 */
package com.orange.airboxflybox.events.box.message;

public class RefreshMessageListEvent{}
