package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's message, read from a Bundle: "from" is the sender,
 * "gcm.notification.title" and "gcm.notification.body" the notification, every other key data.
 */
public class RemoteMessage {
    private static final String TITLE = "gcm.notification.title", BODY = "gcm.notification.body";
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            // Only these three keys are left out here; Firebase's getData also drops reserved ones
            // such as collapse_key and keys beginning with google. or gcm.
            if (!key.equals("from") && !key.equals(TITLE) && !key.equals(BODY)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        notification = extras.containsKey(TITLE) || extras.containsKey(BODY) ? new Notification(extras.getString(TITLE), extras.getString(BODY)) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
