package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Google's push client (Firebase Cloud Messaging): a received message's data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
