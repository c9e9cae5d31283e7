/*
 * Exercises SettingActivity's preferences under Robolectric: the tickets list, the download of
 * questions, the map, the IMEI dialog, the backup and the sending of pending photos. Each test
 * first goes through openSettings, which logs in and lets ListActivity store the projects and
 * today's sites. It then seeds the local database directly through UserFunctions with openTicket
 * and addPhoto. A preference is triggered by clicking its row in the fragment's list, and results
 * are read from started intents, dialogs, toasts, files on disk and the stub server's received
 * requests. Tests that stop the server restart it on the login URL's port in finally.
 */
package obtabex.com.uploadimageOffline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import library.Constants;
import library.ExpandableListAdapter;
import library.Item;
import library.ItemDetail;
import library.UserFunctions;
import stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** Logs in, lets ListActivity store the projects and the site picker today's sites, and opens settings from its menu. */
    private SettingActivity openSettings() {
        storeUser();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Opening the send item's site list stores today's sites, which the settings screens read.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        ShadowLooper.idleMainLooper();
        // Settings is opened from the list's menu so the test uses the intent ListActivity builds.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Lets work posted while the screen starts finish before the test taps anything.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static PreferenceFragment fragment(SettingActivity settings) {
        // The preference fragment sits in the activity's content view and comes from the platform
        // fragment manager, not the support one.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference pref(SettingActivity settings, String key) {
        return fragment(settings).findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingActivity settings, String key) {
        Preference preference = pref(settings, key);
        ListView rows = fragment(settings).getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the preference object, not by key or title.
            if (rows.getAdapter().getItem(i) == preference) {
                // The click passes a null view, and the position doubles as the row id.
                rows.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when the key has no preference or its row is not in the list.
        throw new AssertionError("no row for " + key);
    }

    private static Intent startedBy(SettingActivity settings) {
        return shadowOf(settings).getNextStartedActivity();
    }

    /** A 1x1 grey JPEG, base64 as MainActivity stores a photo. */
    private static final String JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5"
            + "PTgyPC4zNDL/wAALCAABAAEBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1Fh"
            + "ByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZ"
            + "mqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/APn+v//Z";

    /** Opens a ticket of project code at a site as ListActivity does; returns its id. */
    private static String openTicket(String code, String siteName, String siteId) {
        // getNewTicket picks the next id for the project and addTicketActual makes it the
        // project's current ticket, so after a second call for the same code the details read
        // back, and any later photos, belong to the newer ticket.
        userFunctions().addTicketActual(userFunctions().getNewTicket(code), code, siteName, siteId);
        return userFunctions().getTicketActualDetails(code).get("ticketid");
    }

    /** Stores a photo of option in project code's open ticket as MainActivity.insertOffLine does. */
    private static void addPhoto(String code, String option, String img, String siteName, String lat, String lon) {
        // The photo is attached to whatever ticket is current for the code, so openTicket must
        // come first; the NaN and null arguments are the same for every photo.
        userFunctions().addTicket(userFunctions().getTicketActualDetails(code), code, option, "NaN", "NaN", "NaN",
                img, siteName, null, lat, lon);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The cast is unchecked; each option screen's list is expected to be backed by an
        // ArrayAdapter of Item.
        @SuppressWarnings("unchecked")
        ArrayAdapter<Item> adapter = (ArrayAdapter<Item>) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(adapter.getItem(i).getDescription());
        return names;
    }

    @Test
    public void ticketsListShowsEachProjectsTicketsWithPhotoCounts() {
        SettingActivity settings = openSettings();
        // Two tickets for project 1 at different sites, the first with two photos and the second
        // with one, then one ticket for project 2.
        String first = openTicket("1", "Sitio Norte", "7");
        addPhoto("1", "11", JPEG, "Sitio Norte", "19.4", "-99.1");
        addPhoto("1", "12", JPEG, "Sitio Norte", "19.4", "-99.1");
        String second = openTicket("1", "Sitio Centro", "8");
        addPhoto("1", "11", JPEG, "Sitio Centro", "19.5", "-99.2");
        String rea = openTicket("2", "Sitio Centro", "8");
        addPhoto("2", "21", JPEG, "Sitio Centro", "19.5", "-99.2");

        // The tickets preference opens listSettings with one group per stored project.
        tap(settings, "button");
        Intent intent = startedBy(settings);
        assertEquals(listSettings.class.getName(), intent.getComponent().getClassName());
        listSettings screen = Robolectric.buildActivity(listSettings.class, intent).setup().get();
        ExpandableListView list = screen.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = (ExpandableListAdapter) list.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("Inspeccion de Sitio", adapter.getGroup(0));
        assertEquals("Reemplazo de Antenas", adapter.getGroup(1));
        // Project 1's group lists both tickets, newest first, each with its photo count.
        assertEquals(2, adapter.getChildrenCount(0));
        ItemDetail newest = (ItemDetail) adapter.getChild(0, 0);
        assertEquals(second + " 1", newest.getTicketid() + " " + newest.getCount());
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(rea, ((ItemDetail) adapter.getChild(1, 0)).getTicketid());
        // Group 2 is a project without tickets.
        assertEquals(0, adapter.getChildrenCount(2));
        // The older ticket's row renders its id, two spaces and the site name, then its photo
        // count of 2, each line ending in a newline.
        assertEquals(first + "  Sitio Norte\n2\n", texts(adapter.getChildView(0, 1, false, null, list)));
    }

    @Test
    public void downloadStoresEveryProjectForTheOfflineScreens() throws Exception {
        SettingActivity settings = openSettings();
        // button3 downloads the projects' options and questions for use offline, after asking for
        // confirmation.
        tap(settings, "button3");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.alettextupdate), shadowOf(ask).getMessage().toString());
        // Cancelling shows no progress dialog and stores no options for project 1.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(latestDialog() instanceof ProgressDialog);
        assertTrue(userFunctions().getListProjectOption("1").isEmpty());

        tap(settings, "button3");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ProgressDialog progress = (ProgressDialog) latestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes when the download ends; await polls for that.
        await(() -> !progress.isShowing());

        // A caller that hands its delegate to the app's instance is told when the download ends.
        JSONObject[] finished = new JSONObject[1];
        // getAllQuestions reports true, and the delegate has already received a non-null JSON
        // result by the time the assertion runs.
        assertTrue(UserFunctions.getInstance(context(), output -> finished[0] = output).getAllQuestions());
        assertTrue(finished[0] != null);

        // Without the server a new download closes its dialog and keeps what was stored.
        int port = new URL(Constants.loginURL).getPort();
        // The port is read before stopping so the server can be restarted on it.
        server.stop();
        try {
            tap(settings, "button3");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The test expects the same progress dialog instance to show again for this download.
            assertTrue(progress.isShowing());
            await(() -> !progress.isShowing());
            Intent options = new Intent().putExtra("code", "1");
            ListOptionActivity inspection = Robolectric.buildActivity(ListOptionActivity.class, options).setup().get();
            // Project 1's options come from the earlier download even though the server is down.
            assertEquals(List.of("Fachada", "Cuarto de Equipos", "Torre"), names(inspection.findViewById(R.id.list_option)));
            Intent slabs = new Intent().putExtra("code", "2");
            ListOptionActivityREA rea = Robolectric.buildActivity(ListOptionActivityREA.class, slabs).setup().get();
            assertEquals(List.of("Loza Superior", "Loza Inferior"), names(rea.findViewById(R.id.list_option)));
            // BeforeAfterREA reads its phases by the procLoza and codeproc extras.
            Intent phases = new Intent().putExtra("procLoza", "22").putExtra("codeproc", "2");
            BeforeAfterREA beforeAfter = Robolectric.buildActivity(BeforeAfterREA.class, phases).setup().get();
            assertEquals(List.of("Antes", "Despues"), names(beforeAfter.findViewById(R.id.list_option)));
            // The questions screen takes code D with the same extras; getListOptionActivityPreg
            // also finds two questions for code 2, A and 21.
            Intent questions = new Intent().putExtra("code", "D").putExtra("procLoza", "22").putExtra("codeproc", "2");
            ListOptionActivityPreg preg = Robolectric.buildActivity(ListOptionActivityPreg.class, questions).setup().get();
            assertEquals(List.of("Soportes nuevos", "Limpieza final"), names(preg.findViewById(R.id.list_option)));
            assertEquals(2, userFunctions().getListOptionActivityPreg("2", "A", "21").size());

            // A stored project of no known screen, as ListActivity stores a failed list, fails the
            // download; its dialog still closes.
            ArrayList<Item> failed = new ArrayList<>();
            // Code 0 matches no project screen, so the download over this list fails.
            failed.add(new Item("0", "Please, contact your app manager.", ""));
            userFunctions().addListProjects(failed);
            tap(settings, "button3");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Even on failure, the progress dialog closes.
            await(() -> !progress.isShowing());
        } finally {
            // Restarted even when an assertion fails so later tests find the server.
            server = StubServer.start(port);
        }
    }

    @Test
    public void mapShowsAMarkerAtEachTicketsPosition() {
        SettingActivity settings = openSettings();
        openTicket("1", "Sitio Norte", "7");
        // The second photo of this ticket has blank coordinates.
        addPhoto("1", "11", JPEG, "Sitio Norte", "19.4326", "-99.1332");
        addPhoto("1", "12", JPEG, "Sitio Norte", "", "");
        openTicket("2", "Sitio Centro", "8");
        addPhoto("2", "21", JPEG, "Sitio Centro", "20.6597", "-103.3496");

        tap(settings, "button1");
        Intent intent = startedBy(settings);
        assertEquals(MapMain.class.getName(), intent.getComponent().getClassName());
        MapMain map = Robolectric.buildActivity(MapMain.class, intent).setup().get();
        List<String> positions = new ArrayList<>();
        // Every overlay is cast to Marker, so any other overlay type fails the test.
        for (Overlay overlay : ((MapView) map.findViewById(R.id.map)).getOverlays()) {
            Marker marker = (Marker) overlay;
            positions.add(marker.getPosition().getLatitude() + "," + marker.getPosition().getLongitude());
        }
        // Three photos give two markers, and the newer ticket of project 2 comes first.
        assertEquals(List.of("20.6597,-103.3496", "19.4326,-99.1332"), positions);
    }

    @Test
    public void imeiShowsTheStoredImeiOrElseTheDeviceId() {
        // A device answers System's android_id from Secure; Robolectric keeps the two tables apart.
        Settings.System.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        SettingActivity settings = openSettings();
        tap(settings, "imei");
        // The user stored by openSettings has no IMEI, so the dialog falls back to the device's
        // android_id.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.titleimei), shadowOf(dialog).getTitle().toString());
        assertEquals("a1b2c3d4", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        userFunctions().logoutUser();
        // With a user that carries an IMEI, the stored value is shown instead of the device id.
        userFunctions().addUser("u1", "Juan Perez", "juan@example.com", "5551234", "2019-03-04 08:15:00", "356938035643809");
        tap(settings, "imei");
        assertEquals("356938035643809", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        // The result is ignored; a path that does not exist is left as it is.
        file.delete();
    }

    @Test
    public void backupWritesPhotosByProjectAndCopiesTheDatabase() throws Exception {
        File root = new File(Constants.dirImg, "goReport");
        // Cleared first so files from earlier runs don't change the counts below.
        delete(root);
        SettingActivity settings = openSettings();
        String ticket = openTicket("1", "Sitio Norte", "7");
        addPhoto("1", "11", JPEG, "Sitio Norte", "19.4", "-99.1");
        addPhoto("1", "12", JPEG, "Sitio Norte", "19.4", "-99.1");

        tap(settings, "button4");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Se guardo el backup base de datos correctamente!", ShadowToast.getTextOfLatestToast());
        File project = new File(root, "Inspeccion de Sitio");
        // Photos are written under a folder named after the project, each named as the ticket id,
        // an underscore and a 1-based index, and holding the decoded JPEG bytes.
        for (String name : new String[]{ticket + "_1.jpg", ticket + "_2.jpg"})
            assertArrayEquals(name, Base64.decode(JPEG, Base64.DEFAULT), Files.readAllBytes(new File(project, name).toPath()));
        assertEquals(2, project.list().length);
        File[] copies = new File(root, "database").listFiles();
        assertEquals(1, copies.length);
        // The database copy is named with the user's phone and a number, and has the same size as
        // the app's database file.
        assertTrue(copies[0].getName(), copies[0].getName().matches("db_5551234_\\d+\\.db"));
        assertEquals(context().getDatabasePath("android_api_goreport").length(), copies[0].length());

        // A file where the backup folder should be leaves nothing copied, and the toast says so.
        delete(new File(root, "database"));
        // A plain file now takes the database folder's path, so the copy fails.
        assertTrue(new File(root, "database").createNewFile());
        tap(settings, "button4");
        // The second toast is the one for this backup.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No se pudo guardar el backup de la base de datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendPostsPendingTicketsOnceAndShowsTheOutcome() throws Exception {
        SettingActivity settings = openSettings();
        String ticket = openTicket("1", "Sitio Norte", "7");
        addPhoto("1", "11", JPEG, "Sitio Norte", "19.4", "-99.1");
        addPhoto("1", "12", JPEG, "Sitio Norte", "19.5", "-99.2");
        openTicket("2", "Sitio Centro", "8");
        // This image is not valid base64; the send below counts it as the one of three that fails,
        // and no request is posted for it.
        addPhoto("2", "21", "@@@@", "Sitio Centro", "19.6", "-99.3");
        int before = server.received().size();

        // button2 sends every pending photo to the server.
        tap(settings, "button2");
        await(() -> ShadowToast.shownToastCount() == 1);
        // The outcome is shown both as a toast and as the summary of the default_category
        // preference.
        assertEquals("2 of 3 tickets sent", ShadowToast.getTextOfLatestToast());
        assertEquals("2 of 3 tickets sent", pref(settings, "default_category").getSummary().toString());
        List<JSONObject> received = server.received().subList(before, server.received().size());
        assertEquals(2, received.size());
        // The second request carries the photo stored first, so the two go out in reverse order of
        // storing, each with the ticket, project, option, latitude and the user's phone.
        JSONObject last = received.get(1);
        assertEquals(ticket, last.getString("ticketid"));
        assertEquals("1", last.getString("projectid"));
        assertEquals("11", last.getString("numpregid"));
        assertEquals("19.4", last.getString("latitud"));
        assertEquals("5551234", last.getString("phone"));

        // Only the failed photo is still pending; sent ones are not posted again, so the server
        // count stays at two more than before.
        tap(settings, "button2");
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("0 of 1 tickets sent", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, server.received().size());

        // default_category is still a list preference whose dialog offers one row per entry.
        tap(settings, "default_category");
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choose.isShowing());
        ListPreference category = (ListPreference) pref(settings, "default_category");
        assertEquals(category.getEntries().length, choose.getListView().getAdapter().getCount());
    }
}
