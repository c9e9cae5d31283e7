/*
 * Robolectric tests of the option screens reached from ListActivity. openTicket follows the user's
 * path: the send menu item, site row 0 in CustomListSite, then a project row. It returns the
 * intent the list started, and that intent decides the screen under test: row 0 opens
 * ListOptionActivity, row 1 ListOptionActivityREA and row 2 MainViewPager. The tests swipe to load
 * each list, compare the shown names and photo counts, and follow taps down to MainActivity to
 * check the extras it receives. For the pager, they check that each page's choice is stored in the
 * OPT details and carried into a saved ticket row.
 */
package obtabex.com.uploadimageOffline;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import library.ticket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppTestBase {

    private static Intent startedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Unlike LoginTest's helper, this one fails at once when nothing was started instead of
        // returning null.
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /** Opens today's ticket at Sitio Norte for the project in row as the user does; gives the screen it starts. */
    private static Intent openTicket(int row) {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Idling lets the site fragment attach before it is looked up by its action_bar_frag tag.
        ShadowLooper.idleMainLooper();
        CustomListSite sites = (CustomListSite) list.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        // Tapping site row 0 chooses the site; the project row tapped next opens the ticket for
        // it.
        tap(sites.getView().findViewById(R.id.listView1), 0);
        tap(list.findViewById(R.id.list), row);
        return startedBy(list);
    }

    /** Stores one photo of question for the project's current ticket, as MainActivity.insertOffLine does. */
    private static void takePhoto(String project, String question) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed at quality 80 gives a small real JPEG, so the stored Base64
        // text decodes to image data.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The ticket id and site come from the project's current ticket, so the photo counts
        // toward that ticket.
        userFunctions().addTicket(userFunctions().getTicketActualDetails(project), project, question, "NaN", "NaN", "NaN",
                Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT), userFunctions().getTicketSiteActual(project),
                null, "19.43", "-99.13");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent's target is checked before the activity is built from it, so a wrong route
        // fails as a class-name mismatch.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void optionsLoadWithTicketCountsFilterShowPhotosAndOpenMain() throws Exception {
        storeUser();
        ListOptionActivity options = open(ListOptionActivity.class, openTicket(0));
        takePhoto("1", "11");
        takePhoto("1", "11");
        takePhoto("1", "12");
        ListView list = options.findViewById(R.id.list_option);
        // The list starts empty; only the swipe below fills it.
        assertEquals(0, list.getAdapter().getCount());

        swipe(options);
        // The options are filled in the background, so await polls until three rows show.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Fachada", "Cuarto de Equipos", "Torre"), column(list, R.id.value));
        // The figure after the slash follows the photos stored above: two for option 11 (Fachada),
        // one for option 12 and none for Torre. The figure before the slash comes with each
        // option.
        assertEquals(Arrays.asList("5/2", "3/1", "4/0"), column(list, R.id.count));
        // The three loaded options are also kept locally under project 1.
        assertEquals(3, userFunctions().getListProjectOption("1").size());

        // The images button of a freshly built Fachada row opens a CustomListImageView dialog
        // listing its two photos.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnImages).performClick();
        ShadowLooper.idleMainLooper();
        CustomListImageView photos = (CustomListImageView) latestDialog();
        assertEquals(2, ((ListView) photos.findViewById(R.id.listView1)).getAdapter().getCount());

        // The options menu is built into a MenuBuilder so that its SearchView can be reached
        // without an action bar. setQuery without submitting still fires the text listener, and
        // the lowercase torre matching Torre shows the filter ignores case.
        MenuBuilder menu = new MenuBuilder(options);
        options.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("torre", false);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Torre"), column(list, R.id.value));

        // Row 0 of the filtered list is Torre, so MainActivity receives its name, code 13 and proc
        // 1.
        tap(list, 0);
        Intent main = startedBy(options);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Torre", main.getStringExtra("nameproject"));
        assertEquals("13", main.getStringExtra("code"));
        assertEquals("1", main.getStringExtra("proc"));
    }

    @Test
    public void reaChainHandsItsExtrasOnToMainActivityAndBack() throws Exception {
        storeUser();
        // Project row 1 opens the REA chain, whose options load with the swipe.
        ListOptionActivityREA rea = open(ListOptionActivityREA.class, openTicket(1));
        ListView list = rea.findViewById(R.id.list_option);
        swipe(rea);
        assertEquals(Arrays.asList("Loza Superior", "Loza Inferior"), column(list, R.id.value));
        assertEquals(2, userFunctions().getListProjectOption("2").size());

        // Tapping Loza Superior passes project 2 and loza code 21 on, as the
        // getListBeforeAfterREA("2", "21") count below shows.
        tap(list, 0);
        BeforeAfterREA beforeAfter = open(BeforeAfterREA.class, startedBy(rea));
        ListView baList = beforeAfter.findViewById(R.id.list_option);
        swipe(beforeAfter);
        assertEquals(Arrays.asList("Antes", "Despues"), column(baList, R.id.value));
        assertEquals(2, userFunctions().getListBeforeAfterREA("2", "21").size());

        // One photo of question 301 is stored before the questions load, so the first question
        // shows 4/1.
        takePhoto("2", "301");
        tap(baList, 0);
        ListOptionActivityPreg questions = open(ListOptionActivityPreg.class, startedBy(beforeAfter));
        ListView qList = questions.findViewById(R.id.list_option);
        swipe(questions);
        await(() -> qList.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Vista general de la loza", "Antena a retirar"), column(qList, R.id.value));
        assertEquals(Arrays.asList("4/1", "2/0"), column(qList, R.id.count));
        // Questions are kept locally under project 2, letter A (Antes) and loza 21.
        assertEquals(2, userFunctions().getListOptionActivityPreg("2", "A", "21").size());

        tap(qList, 0);
        Intent intent = startedBy(questions);
        assertEquals("301", intent.getStringExtra("code"));
        MainActivity main = open(MainActivity.class, intent);
        // proc names the project whose ticket the screen shows.
        assertEquals("Sitio Norte", main.getSupportActionBar().getSubtitle().toString());

        // The listopt item goes back up the chain. It rebuilds the REA intent from the extras
        // MainActivity received: code 2, procLoza 21 and codeproc A.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_listopt));
        Intent back = startedBy(main);
        assertEquals("2", back.getStringExtra("code"));
        assertEquals("21", back.getStringExtra("procLoza"));
        assertEquals("A", back.getStringExtra("codeproc"));
        rea = open(ListOptionActivityREA.class, back);
        // Without a swipe, the reopened screen already lists both options.
        assertEquals(Arrays.asList("Loza Superior", "Loza Inferior"), column(rea.findViewById(R.id.list_option), R.id.value));

        // A screen opened without a project goes back to the project list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_listopt));
        assertEquals(ListActivity.class.getName(), startedBy(main).getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainViewPager pager, int position, Class<T> type) {
        // Idling after setCurrentItem lets the pager create the page. The fragment is then found
        // by class among those the manager holds, and the test fails when none matches.
        pager.mViewPager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return (T) fragment;
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void enterQuantity(ListView sectors, int row, String quantity) {
        EditText field = sectors.getAdapter().getView(row, null, sectors).findViewById(R.id.quantity);
        field.setText(quantity);
        // After setText, the quantity is sent with the Done action, as the keyboard would send it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static int rowOf(ListView list, String name) {
        return column(list, R.id.value).indexOf(name);
    }

    @Test
    public void pagerStoresSectorNumberBeforeAfterAndQuestion() {
        storeUser();
        MainViewPager pager = open(MainViewPager.class, openTicket(2));

        View sectorsPage = page(pager, 0, sectors_quantity.class).getView();
        ListView sectors = sectorsPage.findViewById(R.id.listViewMain);
        assertEquals(Arrays.asList("Sector 1", "Sector 2", "Sector 3"), column(sectors, R.id.value));
        enterQuantity(sectors, 0, "2");
        enterQuantity(sectors, 1, "3");
        // After 2, 3 and an empty entry, the stored sector is S2 with num 3, so the empty third
        // entry did not replace the second.
        enterQuantity(sectors, 2, "");
        HashMap<String, String> opt = userFunctions().getOPTDetails();
        assertEquals("S2", opt.get("sector"));
        assertEquals("3", opt.get("num"));

        // Page 1 lists two numbers once the sector is chosen; tapping the second one stores 5 as
        // num_ant.
        ListView numbers = page(pager, 1, SelectSectorNumber.class).getView().findViewById(R.id.listView);
        assertEquals(Arrays.asList("Antena 4", "Antena 5"), column(numbers, R.id.value));
        tap(numbers, 1);
        assertEquals("5", userFunctions().getOPTDetails().get("num_ant"));

        ListView beforeAfter = page(pager, 2, selectBeforeAfter.class).getView().findViewById(R.id.listView);
        assertEquals(Arrays.asList("Antes", "Despues"), column(beforeAfter, R.id.value));
        // Tapping Despues stores D as beforeafter.
        tap(beforeAfter, 1);
        assertEquals("D", userFunctions().getOPTDetails().get("beforeafter"));

        listQuestions questionsPage = page(pager, 3, listQuestions.class);
        ListView questions = questionsPage.getView().findViewById(R.id.listView);
        // The question row is found by its text, so the test does not depend on its position.
        tap(questions, rowOf(questions, "Rack con equipo instalado"));
        assertEquals("503", userFunctions().getOPTDetails().get("preg"));
        Intent main = startedBy(pager);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("503", main.getStringExtra("code"));
        assertEquals("3", main.getStringExtra("proc"));
        // Sector is still S2 after the question tap, so choosing a question keeps the earlier
        // choices.
        assertEquals("S2", userFunctions().getOPTDetails().get("sector"));

        // A photo saved from there carries the sector, its number and before/after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A granted permission and a GPS last-known fix give the upload a position.
        ShadowLocationManager locations = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // insertUri stores one pending image, so the upload button has something to turn into a
        // ticket row.
        userFunctions().insertUri(new byte[]{1}, "AQ==");
        MainActivity photos = open(MainActivity.class, main);
        photos.findViewById(R.id.button1).performClick();
        // The saved row carries question 503, sector S2, number 5 and D, each taken from a choice
        // made on the pages.
        ticket row = userFunctions().getAllTicketBackupProject().get(0);
        assertEquals("503", row.getNumpregid());
        assertEquals("S2", row.getSector());
        assertEquals("5", row.getAnntenaid());
        assertEquals("D", row.getBeforeafter());
    }
}
