/**
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), written for this app.
 * It holds only the members the app calls. getToken returns a local id instead of a real
 * push registration id: null until FirebaseApp.initializeApp has run, then a random UUID
 * made on first use and kept in the "firebase_stub" SharedPreferences, so it stays the same
 * for the app install.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_stub";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /**
     * This stub never throws here; Firebase's getInstance throws when FirebaseApp is
     * uninitialized.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push registration id, or null when FirebaseApp has not been initialized. */
    public synchronized String getToken() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            return null;
        }
        SharedPreferences prefs = app.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
