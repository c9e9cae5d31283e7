/*
 * Base class for Robolectric tests. The StubServer is started once per test class on the port of
 * Constants.loginURL and stopped afterwards. Before each test, the static instance fields of
 * UserFunctions, DatabaseHandler and SDcard are set to null, so that getInstance builds them again
 * for the new application. The remaining helpers drive views as a user would: they find and click
 * views by their shown text, read a column of a ListView, tap rows, fire the swipe-refresh
 * listener and wait for lists filled in the background. Each one idles the main looper so that
 * posted work runs before the test checks its results.
 */
package obtabex.com.uploadimageOffline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import library.Constants;
import library.UserFunctions;
import stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Runs each test against the server stand-in, with the app's process-wide helpers made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // getPort() returns -1 when loginURL carries no explicit port.
        server = StubServer.start(new URL(Constants.loginURL).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app keeps its helpers in static fields; a test's new application needs new ones. */
    @Before
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"library.UserFunctions", "library.DatabaseHandler", "library.SDcard"}) {
            // The field must be named exactly instance, or the test fails with
            // NoSuchFieldException. set(null, null) passes null as the receiver because the field
            // is static.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static Context context() {
        // The application Robolectric creates for the current test.
        return RuntimeEnvironment.getApplication();
    }

    protected static UserFunctions userFunctions() {
        return UserFunctions.getInstance(context());
    }

    /** Stores the data file's first user as LoginActivity does after a right login. */
    protected static void storeUser() {
        // The last argument, imei, is null, as it is when the server's user has none.
        userFunctions().addUser("u1", "Juan Perez", "juan@example.com", "5551234", "2019-03-04 08:15:00", null);
    }

    /** Every text shown under view, joined by new lines. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A TextView, including the buttons and edit fields that extend it, is treated as a leaf
        // whose children are not visited. Views that are neither a TextView nor a ViewGroup are
        // skipped.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Clicks the view under root that shows text. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no view shows " + text);
        // Runs the work the click posted to the main thread before the test goes on.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // contentEquals compares the shown CharSequence with text. The search is depth first and
        // the first match wins, so when texts repeat the earliest view is chosen.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The text of view id in each row the list's adapter gives. */
    protected static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh with getView(i, null, list), so rows can be read without the
        // ListView laying them out. The cast fails if id is not a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    protected static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // performItemClick calls the list's item click listener with this row, position and id, as
        // a real tap would.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** Pulls the screen's list down, as the user's swipe does. */
    protected static void swipe(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh listener is read by reflection from the private mListener field and called
        // directly, without the pull animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until done holds, for lists that a background thread fills. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20000 ms: the assertion fails once the deadline passes while done is
        // still false. Each 10 ms pause gives the background thread time, and then the posted UI
        // work is run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
