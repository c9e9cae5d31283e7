/*
 * Drives ListActivity under Robolectric against the stub server to check the project list and the
 * ticket each project tap opens. Helpers open the send item's site list and pick a site, switch
 * the shadow connectivity on and off, and read the activity a tap started. The inherited stub
 * server is stopped and restarted inside try/finally, so the rest of the test and later tests
 * still reach it. Ticket ids are checked as today's yyMMdd prefix followed by a two-digit counter
 * per project.
 */
package obtabex.com.uploadimageOffline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.developer.kalert.KAlertDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import library.Constants;
import stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectsTest extends AppTestBase {

    /** Today as the app's ticket ids begin. */
    private static String today() {
        // Six digits, two each for year, month and day; the tests append 01 for the first ticket
        // of the day and 02 for the next.
        return new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date());
    }

    private static Intent startedBy(Activity activity) {
        // Pops the next recorded start, so each call consumes one intent; it returns null when
        // nothing new was started, which the No branch below relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView projects(ListActivity activity) {
        return activity.findViewById(R.id.list);
    }

    /** Picks today's site at position through the send item's site list. */
    private static void pickSite(ListActivity activity, int position) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Idling the main looper lets the dialog fragment commit so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        CustomListSite dialog = (CustomListSite) activity.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        ListView sites = dialog.getView().findViewById(R.id.listView1);
        // Both sites must be listed before tapping, so position 0 is the first site and 1 the
        // second.
        assertEquals(Arrays.asList("Sitio Norte", "Sitio Centro"), column(sites, R.id.value));
        tap(sites, position);
    }

    private static void setOnline(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, which these tests use as offline.
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    @Test
    public void listShowsServersProjectsReloadsOnSwipeAndStoredCopyWithoutServer() throws Exception {
        storeUser();
        // Kept so the default network can be put back after the offline start.
        NetworkInfo network = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Offline on first start with nothing stored yet, the list is empty.
        assertEquals(0, projects(activity).getAdapter().getCount());

        setOnline(network);
        // The swipe refresh fetches from the server now that the network is back.
        swipe(activity);
        List<String> names = Arrays.asList("Inspeccion de Sitio", "Reemplazo de Antenas", "Instalacion de Equipos", "Informacion");
        List<String> classes = Arrays.asList("ListOptionActivity", "ListOptionActivityREA", "MainViewPager", "InfoActivity");
        assertEquals(names, column(projects(activity), R.id.value));
        assertEquals(classes, column(projects(activity), R.id.Classtext));
        // The label column holds each project's code, 1 to 4 in list order.
        assertEquals(Arrays.asList("1", "2", "3", "4"), column(projects(activity), R.id.label));

        // With the server down but the network up, a new activity still shows the copy stored by
        // the swipe.
        server.stop();
        try {
            activity = Robolectric.buildActivity(ListActivity.class).setup().get();
            assertEquals(names, column(projects(activity), R.id.value));
            assertEquals(classes, column(projects(activity), R.id.Classtext));
        } finally {
            // Restarted on the login URL's port even if an assertion fails, so the offline check
            // below and later tests find a server.
            server = StubServer.start(new URL(Constants.loginURL).getPort());
        }

        setOnline(null);
        // Fully offline, the stored list is still shown.
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals(names, column(projects(activity), R.id.value));
    }

    @Test
    public void tapOpensTheScreenOfTheProjectsClass() {
        storeUser();
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        Class<?>[] screens = {ListOptionActivity.class, ListOptionActivityREA.class, MainViewPager.class, InfoActivity.class};
        Intent intent = null;
        for (int i = 0; i < screens.length; i++) {
            // Row i starts the screen named in its class column and passes the code i+1.
            tap(projects(activity), i);
            intent = startedBy(activity);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("code"));
        }
        // Without a picked site no ticket is opened.
        assertNull(userFunctions().getTicketSiteNameActual("1"));

        // The intent left over from the loop is the fourth row's, so InfoActivity gets code 4.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Informacion") && shown.contains("4"));
    }

    @Test
    public void pickedSiteOpensTodaysFirstTicketShownOnTheNextScreen() {
        storeUser();
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        pickSite(activity, 0);
        // Opening the site list stored both of today's sites.
        assertEquals(2, userFunctions().getListSite().size());
        tap(projects(activity), 0);

        Intent intent = startedBy(activity);
        assertEquals(ListOptionActivity.class.getName(), intent.getComponent().getClassName());
        // Project 1's current ticket is the first of the day at the picked site.
        assertEquals(today() + "01", userFunctions().getTicketSiteNameActual("1"));
        ListOptionActivity next = Robolectric.buildActivity(ListOptionActivity.class, intent).setup().get();
        // The subtitle shows the site picked at position 0.
        assertEquals("Sitio Norte", next.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void sameSiteSameDayAsksBeforeTheNextTicket() {
        storeUser();
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        pickSite(activity, 0);
        tap(projects(activity), 0);
        startedBy(activity);

        // Picking the same site again on the same day asks before opening a second ticket; the
        // dialog names the site and the ticket already open.
        pickSite(activity, 0);
        tap(projects(activity), 0);
        KAlertDialog ask = (KAlertDialog) latestDialog();
        String shown = texts(ask.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sitio Norte") && shown.contains(today() + "01"));
        click(ask.getWindow().getDecorView(), "No");
        // No starts nothing and leaves ticket 01 current.
        assertNull(startedBy(activity));
        assertEquals(today() + "01", userFunctions().getTicketSiteNameActual("1"));
        // No also ends the site pick: the next tap opens the project on the same ticket.
        tap(projects(activity), 0);
        assertEquals(ListOptionActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertEquals(today() + "01", userFunctions().getTicketSiteNameActual("1"));

        // Yes creates the day's second ticket, 02, and opens the project on it.
        pickSite(activity, 0);
        tap(projects(activity), 0);
        click(latestDialog().getWindow().getDecorView(), "Yes");
        assertEquals(ListOptionActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertEquals(today() + "02", userFunctions().getTicketSiteNameActual("1"));
    }

    @Test
    public void ticketKeepsThePickedSitesId() {
        storeUser();
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Position 1 is the second site, whose stored id is 8; row 2 is project code 3.
        pickSite(activity, 1);
        tap(projects(activity), 2);
        assertEquals(MainViewPager.class.getName(), startedBy(activity).getComponent().getClassName());

        HashMap<String, String> ticket = userFunctions().getTicketActualDetails("3");
        assertEquals("8", ticket.get("siteid"));
        assertEquals(today() + "01", ticket.get("ticketid"));
        assertEquals("3", ticket.get("projectid"));
    }
}
