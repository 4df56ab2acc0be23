// Stand-in for Firebase's RemoteMessage: a push message built from a delivery intent's extras.
// Every String extra is a data entry; a Bundle extra "notification" marks a notification message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public final class RemoteMessage {

    private final Map<String, String> data = new TreeMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
        notification = extras.getBundle("notification") == null ? null : new Notification();
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    // The app only checks whether a message carries a notification, so this holds nothing.
    public static final class Notification {

        Notification() {
        }
    }
}
