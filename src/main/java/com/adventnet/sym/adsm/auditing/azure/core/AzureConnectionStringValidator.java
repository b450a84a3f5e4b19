package com.adventnet.sym.adsm.auditing.azure.core;

import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubConsumerClient;

import java.io.IOException;

/**
 * Checks an Event Hub connection string: its form (Endpoint, SharedAccessKeyName and
 * SharedAccessKey, and an EntityPath that names the given hub) and then that the hub answers.
 * Without a hub name the string is a storage account's (events collected through a storage
 * account): its form is checked (AccountName, and AccountKey or SharedAccessSignature).
 */
public final class AzureConnectionStringValidator {

    private AzureConnectionStringValidator() {
    }

    /**
     * @throws IllegalArgumentException when the connection string is malformed or names another hub
     * @throws IOException when the Event Hub cannot be reached with it
     */
    public static void validateConnectionString(String eventHubName, String connectionString) throws IOException {
        boolean isStorageAccount = eventHubName == null || eventHubName.trim().isEmpty();
        if (connectionString == null || connectionString.trim().isEmpty()) {
            throw new IllegalArgumentException(isStorageAccount ? "Storage account connection string is empty" : "Event Hub connection string is empty");
        }
        String endpoint = null, keyName = null, key = null, entityPath = null, accountName = null, accountKey = null;
        for (String part : connectionString.trim().split(";")) {
            int idx = part.indexOf('=');
            if (idx <= 0) {
                continue;
            }
            String name = part.substring(0, idx).trim();
            String value = part.substring(idx + 1).trim();
            if (name.equalsIgnoreCase("Endpoint")) {
                endpoint = value;
            } else if (name.equalsIgnoreCase("SharedAccessKeyName")) {
                keyName = value;
            } else if (name.equalsIgnoreCase("SharedAccessKey")) {
                key = value;
            } else if (name.equalsIgnoreCase("EntityPath")) {
                entityPath = value;
            } else if (name.equalsIgnoreCase("AccountName")) {
                accountName = value;
            } else if (name.equalsIgnoreCase("AccountKey") || name.equalsIgnoreCase("SharedAccessSignature")) {
                accountKey = value;
            }
        }
        if (isStorageAccount) {
            if (accountName == null || accountName.isEmpty() || accountKey == null || accountKey.isEmpty()) {
                throw new IllegalArgumentException("Storage account connection string has no AccountName and AccountKey");
            }
            return;
        }
        if (endpoint == null || !endpoint.toLowerCase().startsWith("sb://")) {
            throw new IllegalArgumentException("Event Hub connection string has no valid Endpoint");
        }
        if (keyName == null || key == null) {
            throw new IllegalArgumentException("Event Hub connection string has no shared access key");
        }
        if (entityPath != null && !entityPath.equals(eventHubName)) {
            throw new IllegalArgumentException("Event Hub connection string is for Event Hub " + entityPath + ", not " + eventHubName);
        }
        EventHubConsumerClient client = null;
        try {
            EventHubClientBuilder builder = new EventHubClientBuilder()
                    .consumerGroup(EventHubClientBuilder.DEFAULT_CONSUMER_GROUP_NAME);
            if (entityPath == null) {
                builder.connectionString(connectionString, eventHubName);
            } else {
                builder.connectionString(connectionString);
            }
            client = builder.buildConsumerClient();
            client.getEventHubProperties();
        } catch (RuntimeException e) {
            throw new IOException("Unable to reach Event Hub " + eventHubName + ": " + e.getMessage(), e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }
}
