/*
 * Reads phone and password and checks that neither is empty. It then sends them, with the Firebase
 * instance token, through UserFunctions.loginUser, which answers with a JSON object or null. When
 * success is 1, the server's uid and user fields are stored, ListActivity opens with the clear-top
 * flag and this screen finishes. Otherwise loginErrorMsg shows the server's error_msg, or the
 * loginServer text when the reply is null or its fields cannot be read.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import library.Constants;
import library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the crew member in with phone and password; the server's user is stored and the project
 * list opens.
 */
public class LoginActivity extends AppCompatActivity {

    UserFunctions userFunction;
    EditText inputPhone, inputPassword;
    TextView loginErrorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginUser waits for its request on the calling thread, as the other screens' requests do.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_login);
        userFunction = UserFunctions.getInstance(this);
        inputPhone = findViewById(R.id.loginPhone);
        inputPassword = findViewById(R.id.loginPassword);
        loginErrorMsg = findViewById(R.id.login_error);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(view -> login());
    }

    private void login() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        String phone = inputPhone.getText().toString().trim();
        String password = inputPassword.getText().toString();
        if (phone.isEmpty() || password.isEmpty()) {
            loginErrorMsg.setText(R.string.loginEmpty);
            return;
        }
        JSONObject json = userFunction.loginUser(phone, password, FirebaseInstanceId.getInstance().getToken());
        try {
            if (json == null) {
                loginErrorMsg.setText(R.string.loginServer);
            } else if (json.optInt("success") == 1) {
                // getJSONObject and getString throw JSONException when the user object or one of
                // its fields is missing, which ends in the catch below. Only imei may be absent,
                // and then it is stored as null.
                JSONObject user = json.getJSONObject("user");
                // Clears whatever an earlier user left before this one is stored
                userFunction.logoutUser();
                userFunction.addUser(json.getString("uid"), user.getString("name"), user.getString("email"),
                        user.getString("phone"), user.getString(Constants.KEY_CREATED_AT), user.optString("imei", null));
                Intent list = new Intent(getApplicationContext(), ListActivity.class);
                // finish() keeps the login screen off the back stack, so Back from the list does
                // not come back here.
                list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(list);
                finish();
            } else {
                // optString gives an empty text when error_msg is absent, so the message line is
                // cleared rather than left showing an older error.
                loginErrorMsg.setText(json.optString("error_msg"));
            }
        } catch (JSONException e) {
            loginErrorMsg.setText(R.string.loginServer);
        }
    }
}
