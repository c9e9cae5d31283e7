/*
 * Shows a searchable list of options for one project and process, keyed by the codeproc, code and
 * procLoza extras from the launching intent. onStart fills the list from locally stored data and
 * builds the adapter. A swipe refresh runs UpdateListThread, which fetches fresh JSON through
 * UserFunctions and stores it via generateData, then reloads the adapter from storage on the UI
 * thread. A tapped row opens MainActivity with that row's texts plus this screen's keys. A
 * logged-out user is sent to LoginActivity instead.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.List;
import java.util.Objects;

import library.AppStatus;
import library.Item;
import library.ItemDetail;
import library.MyAdapterSwipe;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOptionActivityPreg extends AppCompatActivity {

    /**
     * Copied from the intent extras in onCreate; they stay null when the intent has no extras, and
     * name is only logged.
     */
    String name;
    String code;
    String procLoza;
    String codeproc;
    ListView listView;
    MyAdapterSwipe adapter;
    UserFunctions userFunction;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_option_activity);

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("nameproject");
            code = extras.getString("code");
            procLoza = extras.getString("procLoza");
            codeproc = extras.getString("codeproc");


            //The key argument here must match that used in the other activity
        }
        Log.d("ListOptionActivityPreg", name+"_"+code+"_"+procLoza+"_"+codeproc);
        // The refresh callback runs on the UI thread, so the network and storage work is handed to
        // a background thread in refreshContent.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              refreshContent();

            }
        });
    }



    private void refreshContent(){

        // onStart always assigns a new, unstarted thread before a swipe can arrive, so thread is
        // non-null here. A load still running is flagged and interrupted before being replaced, so
        // two loads do not both update the adapter.
        if(thread.isAlive()){
            thread.stopNow();
            thread.interrupt();
        }
        thread = new UpdateListThread();
        thread.start();

        // The spinner is hidden at once; the list changes later, when the thread posts its result.
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every keystroke; adapter is only built in onStart when
                // the user is logged in.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }



    private UpdateListThread thread;




    /**
     * Runs generateData off the UI thread, then posts the adapter reload and snackbar back to the
     * UI thread.
     */
    public class UpdateListThread extends Thread{

        /**
         * Checked only after generateData returns, so a stopped thread still fetches and stores
         * its data but skips the UI update.
         */
        private boolean stopNow = false;


        void stopNow(){
            stopNow = true;

        }


        @Override
        public void run() {
            generateData();

            if(!stopNow) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is null when the user was not logged in, or after onDestroy has
                        // cleared it.
                        if (adapter != null) {

                            adapter.clear();
                            // Reloads from the local store that generateData just wrote, rather
                            // than from the in-memory items.
                            adapter.addAll(userFunction.getListOptionActivityPreg(codeproc, code, procLoza));
                            adapter.notifyDataSetChanged();
                            AppStatus.getInstance(ListOptionActivityPreg.this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                                    getString(R.string.new_ticket) + ':' + (userFunction.getTicketSiteActual(codeproc) == null
                                            ? getString(R.string.addTicket) : userFunction.getTicketSiteActual(codeproc) +
                                            "-"+ userFunction.getTicketSiteNameActual(codeproc)), getResources().getColor(R.color.snackbar_message_white),
                                    getResources().getColor(R.color.snackbar_action), getResources().getColor(R.color.snackbar_message_white));
                        }
                    }
                });
            }
        }

    }


    /**
     * Builds one Item per entry of the "list" array and saves the whole list under the three keys;
     * a null response saves an empty list.
     */
    private void generateData() {

        ArrayList<Item> items = new ArrayList<Item>();
        try {

            JSONObject json = userFunction.listOptionProjectsREA(code, procLoza, codeproc);
            if (json != null) {


                JSONArray jsonArray = json.getJSONArray("list");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);


                    String id = obj.getString("autoid");
                    String nameproject = obj.getString("nameproject");
                    List<ItemDetail> tickets = userFunction.getAllTicketProject(codeproc,id);
                    // Joins the first two characters of the server "count" with the count of the
                    // project's first stored ticket, e.g. "12xyz" and 5 give "125".
                    String count = obj.getString("count").substring(0, 2) + tickets.get(0).getCount();

                    items.add(new Item(id, nameproject, count));
                }

            }


        } catch (JSONException e) {
            items.add(new Item("0", getString(R.string.errorSite), ""));
        } catch (StringIndexOutOfBoundsException e) {
            items.add(new Item("0", getString(R.string.errorSite), ""));
        } catch (NullPointerException e) {
            items.add(new Item("0", getString(R.string.errorSite), ""));
        }
        // Storage is skipped when any key extra is missing, so the stored list is left as it was.
        if(codeproc!=null&&code!=null&&procLoza!=null)
        userFunction.addListOptionActivityPreg(items, codeproc, code, procLoza);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Created here but not started, so refreshContent and onDestroy can call isAlive on it.
        thread = new UpdateListThread();

        userFunction = UserFunctions.getInstance(this);


        if(userFunction.isUserLoggedIn()) {

            listView = findViewById(R.id.list_option);



            adapter = new MyAdapterSwipe(this, userFunction.getListOptionActivityPreg(codeproc, code, procLoza),codeproc);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    TextView valuetext = view
                            .findViewById(R.id.value);
                    TextView labeltext = view
                            .findViewById(R.id.label);


                    String nameMain = valuetext.getText().toString();
                    String codeMain = labeltext.getText().toString();


                    // The keys are renamed for MainActivity: codeproc goes as "proc" and code as
                    // "codeint".
                    Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);

                    myIntent.putExtra("nameproject", nameMain);
                    myIntent.putExtra("code", codeMain);
                    myIntent.putExtra("proc", codeproc);
                    myIntent.putExtra("procLoza", procLoza);
                    myIntent.putExtra("codeint", code);
                    startActivity(myIntent);
                }
            });


        }else{

            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            finish();
        }
        // The title shows the user's phone, and the subtitle shows the current ticket site for
        // codeproc or the add-ticket prompt.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getTitle()+"     "+userFunction.getUserPhone());
        getSupportActionBar().setSubtitle(userFunction.getTicketSiteActual(codeproc) == null
                ? getString(R.string.addTicket) : userFunction.getTicketSiteActual(codeproc));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Stops any load in flight before the fields its UI callback reads are nulled.
        if(thread.isAlive()){
            thread.stopNow();
            thread.interrupt();
        }
        thread = null;
        listView = null;
        userFunction = null;
        if(adapter!=null)
            adapter.clear();
        adapter = null;

        name = null;
        code = null;
        mSwipeRefreshLayout = null;

        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart, so userFunction is set; the snackbar repeats the current ticket site
        // and its name, or the add-ticket prompt.
        AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                getString(R.string.new_ticket) + ':' + (userFunction.getTicketSiteActual(codeproc) == null
                        ? getString(R.string.addTicket) : userFunction.getTicketSiteActual(codeproc) +
                        "-"+ userFunction.getTicketSiteNameActual(codeproc)), getResources().getColor(R.color.snackbar_message_white),
                getResources().getColor(R.color.snackbar_action), getResources().getColor(R.color.snackbar_message_white));
    }


}
