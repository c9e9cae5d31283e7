/*
 * Routes the app launch to the project list when a user is logged in, and to the login screen
 * otherwise. Before routing it initializes Firebase and turns on automatic messaging setup. It
 * finishes itself right after starting the next screen, so it never stays on the back stack.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import library.UserFunctions;

public class MainApplicationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserFunctions userFunction = UserFunctions.getInstance(this);
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        Intent i;
        // Check user login (view differs)
        if (userFunction.isUserLoggedIn()) {
            // Launch ListActivity
            i = new Intent(this,
                    ListActivity.class);
        } else {
            // Launch LoginActivity
            i = new Intent(this,
                    LoginActivity.class);
        }
        startActivity(i);
        finish();
    }
}
