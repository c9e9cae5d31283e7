package obtabex.com.uploadimageOffline;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the project it was opened for, a project that has no photo screen of its own.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Bundle extras = getIntent().getExtras();
        // Opened without extras, the screen keeps the layout's own texts. A missing key shows as
        // empty text.
        if (extras != null) {
            ((TextView) findViewById(R.id.infoName)).setText(extras.getString("nameproject"));
            ((TextView) findViewById(R.id.infoCode)).setText(extras.getString("code"));
        }
    }
}
