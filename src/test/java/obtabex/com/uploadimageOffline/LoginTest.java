/*
 * Robolectric tests of logging in and out against the StubServer. They check that the launcher
 * goes to login without a stored user and to the list with one. A right login must store the
 * server's user and open ListActivity, while an empty field or a wrong password stores nothing.
 * Registration and two list calls must answer, and the info and logout menu items of ListActivity,
 * MainActivity and MainViewPager must show the user and log out; the first two ask before logging
 * out.
 */
package obtabex.com.uploadimageOffline;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.developer.kalert.KAlertDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * getNextStartedActivity pops the next recorded start, or gives null when none is left, so
     * each call uses up one intent.
     */
    private static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchOpensLoginWithoutUserAndListWithUser() {
        Activity launcher = Robolectric.buildActivity(MainApplicationActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), startedBy(launcher).getComponent().getClassName());
        // The launcher closes itself after forwarding to login.
        assertTrue(launcher.isFinishing());

        // A second launcher sees the stored user and goes to the list instead; the database
        // survives within the test because singletons are reset only before each test.
        storeUser();
        launcher = Robolectric.buildActivity(MainApplicationActivity.class).setup().get();
        assertEquals(ListActivity.class.getName(), startedBy(launcher).getComponent().getClassName());
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        // No looper idling is needed afterwards, because the request and its outcome complete
        // inside performClick.
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    private static String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.login_error)).getText().toString();
    }

    @Test
    public void rightLoginStoresTheServersUserAndOpensList() {
        LoginActivity activity = login("5551234", "secret");
        assertEquals(ListActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        HashMap<String, String> user = userFunctions().getUserDetails();
        assertEquals("Juan Perez", user.get("name"));
        assertEquals("juan@example.com", user.get("email"));
        assertEquals("u1", user.get("uid"));
        assertEquals("5551234", user.get("phone"));
        assertEquals("2019-03-04 08:15:00", user.get("created_at"));
    }

    @Test
    public void emptyFieldOrWrongPasswordStoresNothing() {
        // An empty password fails before any request and shows the loginEmpty text.
        LoginActivity activity = login("5551234", "");
        assertEquals(activity.getString(R.string.loginEmpty), error(activity));
        assertNull(startedBy(activity));

        // A wrong password reaches the server, and its error_msg is shown word for word.
        activity = login("5551234", "wrong");
        assertEquals("Incorrect phone or password!", error(activity));
        assertNull(startedBy(activity));
        // Neither attempt stores a user, because addUser runs only when success is 1.
        assertFalse(userFunctions().isUserLoggedIn());
    }

    @Test
    public void registeredUserCanLogInAndOtherCallsAnswer() throws Exception {
        // The login below, with the new phone and password, succeeds only if the server kept the
        // registered account.
        JSONObject json = userFunctions().registerUser("Ana Ruiz", "ana@example.com", "5550000", "pw", "reg");
        assertEquals(1, json.getInt("success"));
        // Each list call must return exactly three entries.
        assertEquals(3, userFunctions().listTecnology().getJSONArray("list").length());
        assertEquals(3, userFunctions().listOptionTickets().getJSONArray("list").length());

        LoginActivity activity = login("5550000", "pw");
        assertEquals(ListActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertEquals("Ana Ruiz", userFunctions().getUserDetails().get("name"));
    }

    @Test
    public void listInfoShowsUserAndLogoutAsksFirst() {
        storeUser();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // RoboMenuItem carries only the id, which is enough for onOptionsItemSelected to choose
        // the action.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        // The text is gathered from the whole dialog window, so the check holds wherever the name
        // and phone sit in its layout.
        String info = texts(latestDialog().getWindow().getDecorView());
        assertTrue(info, info.contains("Juan Perez") && info.contains("5551234"));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        KAlertDialog ask = (KAlertDialog) latestDialog();
        // Pressing No must leave the user stored, while Yes below must remove it and start
        // MainApplicationActivity.
        click(ask.getWindow().getDecorView(), "No");
        assertTrue(userFunctions().isUserLoggedIn());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        click(latestDialog().getWindow().getDecorView(), "Yes");
        assertFalse(userFunctions().isUserLoggedIn());
        assertEquals(MainApplicationActivity.class.getName(), startedBy(list).getComponent().getClassName());
    }

    @Test
    public void mainActivityInfoAndLogout() {
        storeUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        String info = texts(latestDialog().getWindow().getDecorView());
        assertTrue(info, info.contains("Juan Perez") && info.contains("Proyecto"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // MainActivity asks with a platform AlertDialog, read through ShadowAlertDialog, while
        // ListActivity's KAlertDialog is answered by its button text.
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(userFunctions().isUserLoggedIn());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(userFunctions().isUserLoggedIn());
    }

    @Test
    public void pagerLogsOutAtOnce() {
        storeUser();
        MainViewPager pager = Robolectric.buildActivity(MainViewPager.class).setup().get();
        // The pager shows no dialog: the user is gone and LoginActivity has started right after
        // the menu item.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertFalse(userFunctions().isUserLoggedIn());
        assertEquals(LoginActivity.class.getName(), startedBy(pager).getComponent().getClassName());
    }
}
