/*
 * Robolectric tests of MainActivity's photo handling for option 11 of project 1. Before each test
 * both location providers are turned on and the network one is given a fix. openTicket stores the
 * user, the server's projects and today's sites, and makes a current ticket. The tests check that
 * camera shots are geotagged and listed up to five, and that a pending shot survives recreation.
 * They also check that the camera refuses without a ticket or a name, and that gallery picks are
 * listed and can be deleted. Finally, uploading must turn each listed photo into a ticket row with
 * the best position available, or none.
 */
package obtabex.com.uploadimageOffline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import library.Constants;
import library.Item;
import library.imgtemp;
import library.ticket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends AppTestBase {

    /**
     * Set by openTicket; the upload test checks that every row carries it.
     */
    private String ticketId;

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The host's location: both providers on, the network one knowing where the device is. */
    @Before
    public void locate() {
        // Granting fine location lets the screen register for updates and read last-known fixes
        // without a SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider has a fix, so rows get 19.4326 and -99.1332 unless a test
        // changes this.
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                location(LocationManager.NETWORK_PROVIDER, 19.4326, -99.1332));
    }

    /**
     * Stores the user, the server's projects (as ListActivity does) and today's sites (as
     * CustomListSite does), then opens a ticket at Sitio Norte for project 1 as ListActivity does.
     */
    private void openTicket() throws Exception {
        storeUser();
        // Setting up ListActivity is what stores the server's projects; the instance itself is not
        // kept.
        Robolectric.buildActivity(ListActivity.class).setup();
        JSONArray list = userFunctions().listSiteToday().getJSONArray("list");
        ArrayList<Item> sites = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject site = list.getJSONObject(i);
            sites.add(new Item(site.getString("autoid"), site.getString("namesitio"),
                    site.getString("estado"), site.optString("name")));
        }
        // Each Item is built from the site's autoid, namesitio, estado and name fields.
        userFunctions().addSiteToday(sites);
        // getNewTicket gives a new id for project 1, and addTicketActual makes it current with
        // Sitio Norte and site id 7, which each uploaded row must carry.
        ticketId = userFunctions().getNewTicket("1");
        userFunctions().addTicketActual(ticketId, "1", "Sitio Norte", "7");
    }

    /** MainActivity as ListOptionActivity opens it for option 11 (Fachada) of project 1. */
    private static ActivityController<MainActivity> mainScreen() {
        // proc 1 and code 11 become the project and question of the rows this screen saves.
        Intent intent = new Intent(context(), MainActivity.class)
                .putExtra("nameproject", "Fachada").putExtra("code", "11").putExtra("proc", "1");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static MainActivity openMain() {
        return mainScreen().get();
    }

    private static File jpeg(File file) throws Exception {
        // mkdirs creates the parent folders, such as the camera's output folder, before the 40 by
        // 30 image is written at quality 90.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Uri picked(String name) throws Exception {
        return Uri.fromFile(jpeg(new File(context().getCacheDir(), name)));
    }

    /** Opens the gallery from the menu and returns the named images as picked. */
    private static void pick(MainActivity main, String... names) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_gallery));
        // The gallery item starts a chooser for a result with request code 1.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent result = new Intent();
        // One name comes back as the result's data and several as ClipData, the two shapes a
        // picker can return.
        if (names.length == 1) {
            result.setData(picked(names[0]));
        } else {
            ClipData clip = new ClipData("photos", new String[]{"image/jpeg"}, new ClipData.Item(picked(names[0])));
            for (int i = 1; i < names.length; i++)
                clip.addItem(new ClipData.Item(picked(names[i])));
            result.setClipData(clip);
        }
        // receiveResult delivers the result to onActivityResult as if the picker had returned.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    private static int listed(MainActivity main) {
        return ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** What the screen shows once its snackbar is up. */
    private static String shown(MainActivity main) {
        // Idling first lets the snackbar appear before its text is gathered from the coordinator
        // layout.
        ShadowLooper.idleMainLooper();
        return texts(main.findViewById(R.id.coordinatorLayout));
    }

    private static void press(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cameraStoresGeotaggedPhotosAndReopensUpToFive() throws Exception {
        openTicket();
        MainActivity main = openMain();
        // One press starts the camera, and each returned picture starts the next one, as the five
        // results in the loop show.
        press(main, R.id.camara);
        for (int n = 1; n <= 5; n++) {
            ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("photo " + n, "android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
            // The output extra names where the photo must be written, and the test writes the JPEG
            // there as a camera app would.
            File photo = new File(((Uri) camera.intent.getParcelableExtra("output")).getPath());
            // Photos go to the goReport folder under Constants.dirImg.
            assertEquals(new File(Constants.dirImg, "goReport"), photo.getParentFile());
            jpeg(photo);
            shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            ShadowLooper.idleMainLooper();

            float[] latLong = new float[2];
            // The EXIF GPS tags are written once the result arrives, and they match the network
            // fix within 1e-4.
            assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
            assertEquals(19.4326, latLong[0], 1e-4);
            assertEquals(-99.1332, latLong[1], 1e-4);
            assertEquals(n, listed(main));
            ArrayList<imgtemp> stored = userFunctions().getallUriList();
            assertEquals(n, stored.size());
            // The first stored image is Base64 text; after decoding, its first two bytes are
            // checked.
            byte[] jpeg = Base64.decode(stored.get(0).getImage(), Base64.DEFAULT);
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        // After the fifth photo, no camera starts again.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A sixth press shows the maximum text and starts nothing.
        press(main, R.id.camara);
        assertTrue(shown(main).contains(main.getString(R.string.maximum)));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPhotoSurvivesRecreationAndAnUnsavedOneIsReported() throws Exception {
        openTicket();
        ActivityController<MainActivity> screen = mainScreen();
        press(screen.get(), R.id.camara);
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        jpeg(new File(((Uri) camera.intent.getParcelableExtra("output")).getPath()));
        // recreate() rebuilds the activity from saved state, and the result given to the new
        // instance still finds the written file, so the output path outlives recreation.
        MainActivity main = screen.recreate().get();
        main.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(1, listed(main));

        // The camera app returned without writing the next picture.
        camera = shadowOf(main).getNextStartedActivityForResult();
        // Nothing was written at the new output path, so photoError shows and the list stays at
        // one.
        main.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(shown(main).contains(main.getString(R.string.photoError)));
        assertEquals(1, listed(main));
    }

    @Test
    public void cameraRefusesWithoutTicketOrName() throws Exception {
        storeUser();
        MainActivity main = openMain();
        // No ticket is current yet, so the addTicket text shows and no camera starts.
        press(main, R.id.camara);
        assertTrue(shown(main).contains(main.getString(R.string.addTicket)));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        openTicket();
        main = openMain();
        ((EditText) main.findViewById(R.id.nombreImagen)).setText("  ");
        // A name made only of spaces counts as empty.
        press(main, R.id.camara);
        assertTrue(shown(main).contains("Please insert name to image!"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void galleryPicksAreListedAtOnceAndTapDeletes() throws Exception {
        openTicket();
        MainActivity main = openMain();
        pick(main, "one.jpg");
        assertEquals(1, listed(main));
        // The two picks arrive as ClipData and are added to the photo already listed.
        pick(main, "two.jpg", "three.jpg");
        assertEquals(3, listed(main));
        assertEquals(3, userFunctions().getallUriList().size());

        ListView list = main.findViewById(R.id.listView);
        // The row's item id is kept to check that the deleted photo is gone from storage too.
        long id = list.getAdapter().getItemId(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, id);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.imagedelete), shadowOf(ask).getMessage().toString());
        // Confirming removes the row both from the list and from the stored images.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, listed(main));
        for (imgtemp photo : userFunctions().getallUriList())
            assertTrue(photo.getId() != id);
    }

    private static Set<String> storedPhotos() {
        Set<String> photos = new HashSet<>();
        for (imgtemp photo : userFunctions().getallUriList())
            photos.add(photo.getImage());
        return photos;
    }

    @Test
    public void uploadTurnsEachListedPhotoIntoATicketRow() throws Exception {
        openTicket();
        MainActivity main = openMain();
        pick(main, "a.jpg", "b.jpg");
        // The images stored before the upload, to compare with the rows' uri values.
        Set<String> photos = storedPhotos();

        // The upload writes one ticket row per listed photo and then empties both the list and the
        // stored images.
        press(main, R.id.button1);
        ArrayList<ticket> rows = userFunctions().getAllTicketBackupProject();
        assertEquals(2, rows.size());
        Set<String> uploaded = new HashSet<>();
        for (ticket row : rows) {
            assertEquals(ticketId, row.getTicketid());
            assertEquals("1", row.getProjectid());
            assertEquals("11", row.getNumpregid());
            assertEquals("7", row.getSiteid());
            assertEquals("19.4326", row.getLat());
            assertEquals("-99.1332", row.getLon());
            uploaded.add(row.getUri());
        }
        // The rows' uri values form the same set as the images that were stored.
        assertEquals(photos, uploaded);
        assertEquals(0, listed(main));
        assertTrue(userFunctions().getallUriList().isEmpty());

        // A second upload with nothing listed shows the chooseimage text and adds no row.
        press(main, R.id.button1);
        assertTrue(shown(main).contains(main.getString(R.string.chooseimage)));
        assertEquals(2, userFunctions().getAllTicketBackupProject().size());
    }

    @Test
    public void uploadUsesTheGpsFixWhenNetworkLocationIsOff() throws Exception {
        openTicket();
        // With the network provider off, the GPS last-known fix gives the position.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER,
                location(LocationManager.GPS_PROVIDER, 20.6597, -103.3496));
        MainActivity main = openMain();
        pick(main, "gps.jpg");

        press(main, R.id.button1);
        ArrayList<ticket> rows = userFunctions().getAllTicketBackupProject();
        assertEquals(1, rows.size());
        assertEquals("20.6597", rows.get(0).getLat());
        assertEquals("-103.3496", rows.get(0).getLon());
        assertEquals(0, listed(main));
    }

    @Test
    public void uploadWithoutAFixKeepsNoPositionAndStopEndsLocationUpdates() throws Exception {
        openTicket();
        // Clearing the network fix leaves no provider with a last-known location.
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ActivityController<MainActivity> screen = mainScreen();
        MainActivity main = screen.get();
        pick(main, "nofix.jpg");

        press(main, R.id.button1);
        ticket row = userFunctions().getAllTicketBackupProject().get(0);
        // Without a fix, lat and lon stay null.
        assertNull(row.getLat());
        assertNull(row.getLon());
        // The screen is registered as a location listener while it is started; stopping removes it
        // and starting registers it again.
        assertTrue(locations().getLocationUpdateListeners().contains(main));
        screen.pause().stop();
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
        screen.start();
        assertTrue(locations().getLocationUpdateListeners().contains(main));
    }
}
