/*
 * Builds an osmdroid map and adds a marker for each ticket row returned by
 * getAllTicketBackupProject. Each marker is titled with the project name and ticket id and uses
 * the row's name as its snippet. The map is recentred on every marker as it is added, so it ends
 * on the last row that had a position that could be parsed.
 */
package obtabex.com.uploadimageOffline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import library.UserFunctions;
import library.ticket;

/**
 * Map of the stored tickets: a marker at each photo's latitude and longitude.
 */
public class MapMain extends AppCompatActivity {

    MapView map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid sends this user agent with its tile requests, and the package name identifies
        // the app.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_map);
        map = findViewById(R.id.map);
        map.setMultiTouchControls(true);
        map.getController().setZoom(15.0);
        for (ticket t : UserFunctions.getInstance(this).getAllTicketBackupProject()) {
            try {
                // parseDouble throws NumberFormatException for text that is not a number and
                // NullPointerException for a null latitude or longitude; both make the row be
                // skipped.
                GeoPoint point = new GeoPoint(Double.parseDouble(t.getLat()), Double.parseDouble(t.getLon()));
                Marker marker = new Marker(map);
                marker.setPosition(point);
                marker.setTitle(t.getProjectname() + " " + t.getTicketid());
                marker.setSnippet(t.getName());
                map.getOverlays().add(marker);
                map.getController().setCenter(point);
            } catch (NumberFormatException | NullPointerException e) {
                // A photo without a position has no marker
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView's onResume and onPause are forwarded from the activity's own lifecycle, as
        // osmdroid expects.
        map.onResume();
    }

    @Override
    protected void onPause() {
        map.onPause();
        super.onPause();
    }
}
