package library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Tells whether the device is online and shows the app's styled snackbar.
 */
public class AppStatus {

    private static AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context ctx) {
        // Keeps the application context rather than ctx, so the shared instance does not hold on
        // to the caller's activity; each call replaces it.
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows message on view with the given text, background and action colours; its OK action
     * closes it.
     */
    public void styleSnackbar(View view, String message, int textColor, int backgroundColor, int actionColor) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(backgroundColor);
        // The message colour is set on the library's own text view, found by its id.
        TextView text = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTextColor(textColor);
        snackbar.setActionTextColor(actionColor);
        // The OK action closes this same snackbar.
        snackbar.setAction("OK", v -> snackbar.dismiss());
        snackbar.show();
    }
}
