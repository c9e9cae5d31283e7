/**
 * Stand-in for the Snacky library (de.mateware.snacky), written for this app.
 * It holds only the members the app calls: a builder that makes a green "success"
 * Snackbar on an activity's content view.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class Snacky {

    private static final int SUCCESS_COLOR = Color.rgb(0x38, 0x8E, 0x3C);

    private Snacky() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private CharSequence text = "";
        private int duration = Snackbar.LENGTH_SHORT;
        private Activity activity;

        Builder() {
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Snackbar.LENGTH_LONG (0), LENGTH_SHORT (-1), LENGTH_INDEFINITE (-2) or milliseconds. */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Makes (but does not show) a Snackbar with a green background. */
        public Snackbar success() {
            if (activity == null) {
                throw new IllegalStateException("Snacky needs an activity; call setActivity first");
            }
            View view = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(view, text, duration);
            snackbar.getView().setBackgroundColor(SUCCESS_COLOR);
            snackbar.setTextColor(Color.WHITE);
            return snackbar;
        }
    }
}
