/*
 * Shows the user's project list from UserFunctions and opens a per-project screen picked by each
 * row's class text. onCreate relaxes StrictMode, builds the adapter from the cached list, then
 * runs refreshContent, which fetches projects, stores them through addListProjects and refills the
 * adapter; swipe-to-refresh repeats this. The site dialog opened from the send menu item reports
 * back through resultSelectSite, which sets newTicket, sitename and Siteid. The next row click
 * then creates a ticket, after a confirmation when getTicketSite returns a positive count, before
 * starting the target activity. Other menu items open settings, confirm logout and show user
 * details.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.kalert.KAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import library.AppStatus;
import library.AsyncResponseSite;
import library.Item;
import library.MyAdapter;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity implements AsyncResponseSite {


    /**
     * Request code passed to startActivityForResult when SettingActivity is opened from the menu.
     */
    private static final int RESULT_SETTINGS = 1;
    MyAdapter adapter;
    Intent i;
    ListView listView;
    UserFunctions userFunction;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set only by resultSelectSite; while true, the next row click creates a ticket for Siteid,
     * and each branch of that click sets it back to false.
     */
    boolean newTicket = false;
    String sitename, Siteid;
    /**
     * Site-selection dialog shown by notifyUser; kept as a field so onDestroy can drop the
     * reference.
     */
    private CustomListSite alertshow;
    /**
     * Hold the clicked row's value and label texts; labels is the project code used in every
     * ticket lookup and is sent as the "code" extra.
     */
    String imeiss,labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lets refreshContent, which runs on the main thread here and from the swipe
        // listener, call listProjects without StrictMode flagging any I/O it does.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        userFunction = UserFunctions.getInstance(this);
        userFunction.imei();
        setContentView(R.layout.list_activity);
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshContent);
        // Starting from the cached list gives rows before any fetch; the adapter must exist before
        // onStart, which attaches it to the ListView.
        adapter = new MyAdapter(this,
                userFunction.getListProject());
        // The first fetch runs synchronously inside onCreate, before the activity is visible.
        this.refreshContent();
    }

    /**
     * Each element of "list" becomes an Item from autoid, nameproject and class, with an empty
     * third field. A JSONException stops the loop, keeps the rows already parsed and adds one "0"
     * row asking to contact the app manager: two entries with the second missing "class" give
     * [first, placeholder]. A NullPointerException is only printed, so items may stay empty. In
     * every case the list is passed to addListProjects.
     */
    private void generateData() {
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONObject json = userFunction.listProjects();
            JSONArray jsonArray = json.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String id = obj.getString("autoid");
                String nameproject = obj.getString("nameproject");
                String clas = obj.getString("class");
                items.add(new Item(id, nameproject, "",clas));
            }
        } catch (JSONException e) {
            items.add(new Item("0", "Please, contact your app manager.", ""));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        this.userFunction.addListProjects(items);
    }

    /**
     * generateData must run first so the store is updated; the adapter is then refilled from
     * getListProject, so it shows what was stored rather than the local items, and the swipe
     * spinner is stopped.
     */
    private void refreshContent() {
        this.generateData();
        adapter.clear();
        adapter.addAll(this.userFunction.getListProject());
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        listView = this.findViewById(R.id.list);
        listView.setAdapter(this.adapter);
        // The listener is attached in onStart, so it is set again each time the activity becomes
        // visible.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Target and extras come from the clicked row's text views, not from adapter data.
            TextView value = view.findViewById(R.id.value);
            TextView label = view.findViewById(R.id.label);
            TextView classProject = view.findViewById(R.id.Classtext);
            TextView imeitext = view.findViewById(R.id.imei);
            imeitext.setVisibility(View.INVISIBLE);
            this.imeiss = value.getText().toString();
            this.labels = label.getText().toString();
            String classproject =  classProject.getText().toString();
            // Any class text not listed, including an empty one, opens InfoActivity;
            // "MainViewPager" opens MainViewPager.
            switch (classproject) {
                case "ListOptionActivityREA":
                    this.i = new Intent(this.getApplicationContext(), ListOptionActivityREA.class);
                    break;
                case "ListOptionActivity":
                    this.i = new Intent(this.getApplicationContext(), ListOptionActivity.class);
                    break;
                case "MainViewPager":
                    this.i = new Intent(this.getApplicationContext(), MainViewPager.class);
                    break;
                default:
                    this.i = new Intent(this.getApplicationContext(), InfoActivity.class);
            }
            this.i.putExtra("nameproject",this.imeiss );
            this.i.putExtra("code", this.labels);
            if (this.newTicket) {
                // A positive getTicketSite count for this project code and Siteid leads to the
                // confirmation dialog; otherwise the ticket is created at once and the target
                // starts.
                if (userFunction.getTicketSite(labels, Siteid) > 0) {
                    String message = "<h6>Sitio:</h6> " + userFunction.getTicketSiteActual(labels) + "<br>"
                            + "<h6>Ticket:</h6> " + userFunction.getTicketSiteNameActual(labels) + "<br>"
                            + "<h6>para este Sitio..</h6> ";
                    // Yes creates the ticket and starts i; No only shows a snackbar with the
                    // current ticket and does not open the project.
                    new KAlertDialog(this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.createTicket))
                            .setContentText(message)
                            .setCancelText("No")
                            .cancelButtonColor(R.color.primaryDark, this)
                            .setConfirmText("Yes")
                            .showCancelButton(true)
                            .setCancelClickListener(new KAlertDialog.KAlertClickListener() {
                                @Override
                                public void onClick(KAlertDialog kAlertDialog) {
                                    kAlertDialog.cancel();
                                    // The snackbar names the current ticket as site and name, or
                                    // the addTicket string when getTicketSiteActual returns null.
                                    AppStatus.getInstance(ListActivity.this).styleSnackbar(findViewById(R.id.coordinatorLayout), ListActivity.this.getString(R.string.new_ticket_mmesage) + ':'
                                            + (userFunction.getTicketSiteActual(labels) == null ? ListActivity.this.getString(R.string.addTicket) : userFunction.getTicketSiteActual(labels) + "-" + userFunction.getTicketSiteNameActual(labels)), getResources().getColor(R.color.snackbar_message_white), getResources().getColor(R.color.snackbar_action), getResources().getColor(R.color.snackbar_message_white));
                                }
                            }).setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                        @Override
                        public void onClick(KAlertDialog sDialog) {
                            userFunction.addTicketActual(userFunction.getNewTicket(labels), labels, sitename, Siteid);
                            newTicket = false;
                            sDialog.dismiss();
                            startActivity(i);
                        }
                    })
                            .show();
                    // Cleared as soon as the dialog is shown, so pressing No also consumes the
                    // pending site choice and a site must be picked again.
                    this.newTicket = false;
                } else {
                    userFunction.addTicketActual(userFunction.getNewTicket(labels), labels, sitename, Siteid);
                    this.newTicket = false;
                    startActivity(this.i);
                }
            } else {
                startActivity(this.i);
            }
        });
        // requireNonNull throws if the theme provides no support action bar.
        ActionBar actionBar = Objects.requireNonNull(this.getSupportActionBar());
        actionBar.setSubtitle(this.userFunction.getUserPhone());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Hides the gallery, option-list and list entries of menu_main; any exception, such as a
        // missing item, is logged instead of thrown.
        try {
            menu.findItem(R.id.action_gallery).setVisible(false);
            menu.findItem(R.id.action_listopt).setVisible(false);
            menu.findItem(R.id.action_list).setVisible(false);
        } catch (Exception e) {
            Log.i("Sleep Recorder", e.toString());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent i = new Intent(this, SettingActivity.class);
                startActivityForResult(i, RESULT_SETTINGS);
                break;
            // Ask for confirmation before logging the user out
            case R.id.action_settings:
                // Confirming logs the user out, opens MainApplicationActivity with
                // FLAG_ACTIVITY_CLEAR_TOP and finishes this activity; No only closes the dialog.
                try {
                    new KAlertDialog(this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.action_settings1))
                            .setCancelText("No")
                            .cancelButtonColor(R.color.primaryDark, this)
                            .setConfirmText("Yes")
                            .showCancelButton(true)
                            .setCancelClickListener(new KAlertDialog.KAlertClickListener() {
                                @Override
                                public void onClick(KAlertDialog kAlertDialog) {
                                    kAlertDialog.cancel();
                                }
                            }).setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                        @Override
                        public void onClick(KAlertDialog sDialog) {
                            userFunction.logoutUser();
                            Intent i = new Intent(getApplicationContext(), MainApplicationActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            sDialog.dismiss();
                            startActivity(i);
                            finish();
                        }
                    })
                            .show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Returns here, unlike the other cases, which reach super.onOptionsItemSelected.
                return true;
            case R.id.action_info:
                // Keys absent from the details map give null, which string concatenation shows as
                // "null".
                HashMap<String, String> map = userFunction.getUserDetails();
                String cuadrilla = userFunction.getCuadrillaNameActual();
                String info = "<h6>Usuario:</h6> " +
                        map.get("name") + "<br>" +
                        "<h6>Telefono:</h6> " +
                        map.get("phone") + "<br>" +
                        "<h6>Cuadrilla:</h6> " +
                        cuadrilla;
                new KAlertDialog(this)
                        .setTitleText(this.getString(R.string.action_info))
                        .setContentText(info)
                        .setConfirmText("Ok")
                        .show();
                break;
            case R.id.action_send:
                // No break, so it falls through to default and then reaches
                // super.onOptionsItemSelected.
                notifyUser();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Passing this as the second argument lets the dialog report its choice through
     * resultSelectSite; setCancelable(false) means the user must close it through its own
     * controls.
     */
    public void notifyUser() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Listado");
        alertshow = CustomListSite.getInstance(this, this);
        alertshow.setArguments(bundle);
        alertshow.setCancelable(false);
        alertshow.show(getSupportFragmentManager(), "action_bar_frag");
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.i = null;
        this.alertshow = null;
        this.listView = null;
        this.userFunction = null;
        // The adapter is cleared before its reference is dropped.
        if (this.adapter != null) this.adapter.clear();
        this.adapter = null;
        System.gc();
    }


    @Override
    public void resultSelectSite(Boolean newTicket, String sitename, String siteid) {
        this.newTicket = newTicket;
        this.sitename = sitename;
        this.Siteid = siteid;
    }

    @Override
    public void stausTicket(String status) {

    }
}
