/*
 * Stand-in for the configuration class of the Azure Mobile Engagement analytics SDK, which no
 * package registry serves. It only holds what the app sets: the connection string.
 */
package com.microsoft.azure.engagement;

public class EngagementConfiguration {

    private String mConnectionString;

    public void setConnectionString(String connectionString) {
        mConnectionString = connectionString;
    }
}
