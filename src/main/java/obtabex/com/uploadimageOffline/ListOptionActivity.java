/*
 * Lists the options of one project, given by the "code" extra, with per-option counts, and opens
 * MainActivity for a tapped option. onCreate reads the extras and sets the swipe listener; onStart
 * gets UserFunctions, sends a logged-out user to LoginActivity, and builds the adapter from cached
 * options. A swipe starts an UpdateListThread, which runs generateData off the main thread to
 * fetch and store options, then refills the adapter on the UI thread unless it was stopped. The
 * search view filters the adapter as text changes.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.mateware.snacky.Snacky;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import library.Item;
import library.ItemDetail;
import library.MyAdapterSwipe;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOptionActivity extends AppCompatActivity {

    MyAdapterSwipe adapter;
    ListView listView;
    UserFunctions userFunction;
    String name, code;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in onStart only for a logged-in user; refreshContent expects it to be non-null.
     */
    private UpdateListThread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.list_option_activity);
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // Without extras, code stays null: lookups use null and generateData stores nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("nameproject");
            code = extras.getString("code");
        }
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Relies on userFunction being set in onStart, which runs before onResume.
        Snacky.builder().setText(this.getString(R.string.new_ticket) + ':' + (userFunction.getTicketSiteActual(code) == null ? this.getString(R.string.addTicket) : userFunction.getTicketSiteActual(code) + "-" + userFunction.getTicketSiteNameActual(code))).setDuration(0).setActivity(this).success().show();
    }

    private void refreshContent() {
        // A running fetch is flagged and interrupted before a new one starts; the flagged thread
        // still finishes generateData and stores its data but skips the adapter update.
        if (thread.isAlive()) {
            thread.stopNow();
            thread.interrupt();
        }
        thread = new UpdateListThread();
        thread.start();
        // The spinner stops right away, not when the thread finishes.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Each option's count keeps the server "count" part before "/" and appends the first
     * ItemDetail count from getAllTicketProject: "3/10" with a local count of 4 gives "3/4". A
     * null response leaves items empty; a caught exception adds one errorSite row.
     */
    private void generateData() {
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONObject json = userFunction.listOptionProjects(code);
            if (json != null) {
                JSONArray jsonArray = json.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("autoid");
                    String nameproject = obj.getString("nameproject");
                    List<ItemDetail> sub = userFunction.getAllTicketProject(code, id);
                    String count = obj.getString("count").split("/")[0] + "/" + sub.get(0).getCount();
                    items.add(new Item(id, nameproject, count));
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException | NullPointerException e) {
            items.add(new Item("0", this.getString(R.string.errorSite), ""));
        }
        if (this.code != null)
            this.userFunction.addListProjectsOption(items, this.code);
    }


    public class UpdateListThread extends Thread {
        private boolean stopNow = false;

        /**
         * Checked only once, after generateData returns, so it blocks the UI update but not the
         * fetch.
         */
        void stopNow() {
            stopNow = true;
        }

        @Override
        public void run() {
            ListOptionActivity.this.generateData();
            if (!stopNow) {
                ListOptionActivity.this.runOnUiThread(() -> {
                    // onDestroy sets adapter to null, so a posted update that runs afterwards does
                    // nothing.
                    if (adapter != null) {
                        adapter.clear();
                        adapter.addAll(ListOptionActivity.this.userFunction.getListProjectOption(code));
                        adapter.notifyDataSetChanged();
                        Snacky.builder().setText(getString(R.string.new_ticket) + ':' + (userFunction.getTicketSiteActual(code) == null ? getString(R.string.addTicket) : userFunction.getTicketSiteActual(code) + "-" + userFunction.getTicketSiteNameActual(code))).setDuration(0).setActivity(ListOptionActivity.this).success().show();
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        userFunction = UserFunctions.getInstance(this);
        if (userFunction.isUserLoggedIn()) {
            listView = findViewById(R.id.list_option);
            adapter = new MyAdapterSwipe(this,
                    userFunction.getListProjectOption(code), this.code);
            listView.setAdapter(this.adapter);
            // Created but not started; on the first swipe isAlive is false, so refreshContent just
            // replaces it.
            thread = new UpdateListThread();
            listView.setOnItemClickListener((parent, view, position, id) -> {
                TextView valuetext = view.findViewById(R.id.value);
                TextView labeltext = view.findViewById(R.id.label);
                String name = valuetext.getText().toString();
                String label = labeltext.getText().toString();
                // MainActivity gets the option name, the option code as "code" and the project
                // code as "proc".
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("nameproject", name);
                i.putExtra("code", label);
                i.putExtra("proc", code);
                startActivity(i);
            });
            ActionBar actionBar = Objects.requireNonNull(this.getSupportActionBar());
            actionBar.setTitle(getTitle() + "     " + this.userFunction.getUserPhone());
            // Subtitle shows the current ticket site, or the addTicket string when none is stored.
            this.getSupportActionBar().setSubtitle(userFunction.getTicketSiteActual(code) == null ? this.getString(R.string.addTicket) : userFunction.getTicketSiteActual(code));
        } else {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Filters on every text change; returning false leaves further handling to
                // SearchView.
                adapter.getFilter().filter(text);
                return false;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled without doing anything.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running fetch so it will not update the adapter, before the references are
        // cleared.
        if (thread != null && thread.isAlive()) {
            thread.stopNow();
            thread.interrupt();
        }
        thread = null;
        listView = null;
        this.userFunction = null;
        if (adapter != null) adapter.clear();
        adapter = null;
        this.name = null;
        this.code = null;
        System.gc();
    }

}
