/* Stand-in for Firebase (not to be had here): a push message with its notification's body. */
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String body;

    public RemoteMessage(String body) {
        this.body = body;
    }

    public Notification getNotification() {
        return new Notification();
    }

    public class Notification {
        public String getBody() {
            return body;
        }
    }
}
