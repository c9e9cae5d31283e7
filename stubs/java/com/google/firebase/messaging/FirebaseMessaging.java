/**
 * Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging), written for
 * this app. It holds only the members the app calls; nothing is sent or received.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** No push service here, so there is nothing to start. */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
