/**
 * Stand-in for Firebase's FirebaseApp (com.google.firebase), written for this app.
 * It holds only the members the app calls. No network and no push: it only keeps the
 * application context for the other Firebase stand-ins.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Sets up the one default instance (once) and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            // This stub always builds an app; Firebase returns null without options in resources.
            Context app = context.getApplicationContext();
            defaultApp = new FirebaseApp(app != null ? app : context);
        }
        return defaultApp;
    }

    /** Returns the default instance; throws if initializeApp has not run. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("initializeApp has not run");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
