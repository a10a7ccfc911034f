package com.orange.airboxflybox.events.box.user;

import com.orange.airboxflybox.model.Client;

import java.util.List;

/**
 * This event is posted when the connected list is retrieved from api
 */
public class ConnectedClientRetrievedEvent {
    private List<Client> clients;

    public ConnectedClientRetrievedEvent(List<Client> clients) {
        this.clients = clients;
    }

    /**
     * Returns the same list that was passed in, so changes made through it are seen everywhere.
     */
    public List<Client> getClients() {
        return clients;
    }
}
