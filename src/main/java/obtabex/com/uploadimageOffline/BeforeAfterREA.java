/*
 * Shows a cached list of items for one project and process, keyed by the codeproc and procLoza
 * intent extras, and lets the user search, refresh or open an item. onCreate reads the extras and
 * onStart builds the adapter from UserFunctions. A swipe refresh fetches from UserFunctions,
 * stores the result, then reloads the adapter from storage. Tapping a row starts
 * ListOptionActivityPreg with the row's text and the same keys. A logged-out user is sent to
 * LoginActivity instead.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Objects;

import library.Item;
import library.MyAdapter;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeforeAfterREA extends AppCompatActivity {
    ListView listView;
    UserFunctions userFunction;
    MyAdapter adapter;
    /**
     * Filled from intent extras in onCreate; codeproc and procloza key every stored-list and
     * server lookup.
     */
    String name,code,procloza,codeproc;
    private SwipeRefreshLayout mSwipeRefreshLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_option_activity);
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        Bundle extras = getIntent().getExtras();
        // Without extras these fields stay null and are passed on as null to the UserFunctions
        // calls.
        if (extras != null) {
            name = extras.getString("nameproject");
            procloza = extras.getString("procLoza");
            codeproc = extras.getString("codeproc");
        }
        Log.d("BeforeAfterREA",name+"_"+procloza+"_"+codeproc+"_"+code);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                }
        );
    }
    /**
     * Relies on adapter and userFunction from onStart. It shows what generateData just stored by
     * clearing the adapter and refilling it from storage, then stops the spinner.
     */
    private void refreshContent() {
        generateData();
        adapter.clear();
        adapter.addAll(userFunction.getListBeforeAfterREA(codeproc,procloza));
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Turns each "list" entry into an Item with autoid as id, nameproject as label and an empty
     * third field, so two entries give two items. On a JSONException, items parsed so far are kept
     * and one message item is appended. A NullPointerException only prints a trace.
     */
    private void generateData() {
        ArrayList<Item> result = new ArrayList<Item>();
        try {
            JSONObject json = userFunction.listBeforeAfterREA(codeproc,procloza);
            JSONArray jsonArray = json.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("autoid");
                String nameproject = jsonObject.getString("nameproject");
                result.add(new Item(id, nameproject, ""));
            }
        } catch (JSONException e) {
            result.add(new Item("Please, contact your app manager.", "", ""));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Runs whatever the outcome, so a failed fetch can overwrite the stored list with an empty
        // list or the message item.
        userFunction.addListBeforeAfterREA(result,codeproc,procloza);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Fetched again on each start; the adapter, the refresh and the action bar all depend on
        // it.
        userFunction = UserFunctions.getInstance(BeforeAfterREA.this);

        if (userFunction.isUserLoggedIn()) {

            listView = findViewById(R.id.list_option);
            // The first display comes only from the stored list; nothing is fetched here.
            this.adapter = new MyAdapter(BeforeAfterREA.this,userFunction.getListBeforeAfterREA(codeproc,procloza));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Values come from the clicked row's TextViews rather than from the adapter by
                    // position, so they match what is shown even when the list is filtered.
                    TextView valuetext = view.findViewById(R.id.value);
                    TextView labeltext = view.findViewById(R.id.label);
                    String nameproj = valuetext.getText().toString();
                    String codename = labeltext.getText().toString();
                    Intent in = new Intent(getApplicationContext(), ListOptionActivityPreg.class);
                    in.putExtra("nameproject", nameproj);
                    in.putExtra("code", codename);
                    in.putExtra("proc", code);
                    in.putExtra("procLoza", procloza);
                    in.putExtra("codeproc", codeproc);
                    startActivity(in);
                }
            });
        } else {
            Intent register = new Intent(getApplicationContext(),
                    LoginActivity.class);
            // CLEAR_TOP together with finish() removes this screen, so Back does not return to it
            // unauthenticated.
            register.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(register);
            finish();
        }
        // This also runs on the logged-out branch; requireNonNull throws if the theme gives no
        // action bar.
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setTitle(getTitle()+"     "+userFunction.getUserPhone());
        // When there is no current ticket site for codeproc, the subtitle falls back to the
        // addTicket string.
        getSupportActionBar().setSubtitle(userFunction.getTicketSiteActual(codeproc)==null?
                getString(R.string.addTicket):userFunction.getTicketSiteActual(codeproc));
    }
    // Action Bar Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. Returning false leaves the SearchView's default
                // handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listView = null;
        userFunction = null;
        // Checked for null because onStart's logged-out branch never creates an adapter.
        if (adapter != null) adapter.clear();
        this.adapter = null;
        this.name = null;
        this.code = null;
        System.gc();
    }
}
