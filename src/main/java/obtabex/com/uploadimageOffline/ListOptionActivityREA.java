/*
 * Shows a searchable list of options for the project whose code arrives in the launching intent.
 * onStart fills the list from locally stored options and builds the adapter. A swipe refresh calls
 * generateData on the UI thread, which fetches JSON through UserFunctions and saves it. The
 * adapter is then reloaded from the store. A tapped row opens BeforeAfterREA with the row's texts
 * and this project's code. A logged-out user is sent to LoginActivity.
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
import java.util.Objects;

import library.Item;
import library.MyAdapter;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOptionActivityREA extends AppCompatActivity {

    /**
     * Set from the intent extras in onCreate; code keys both the stored option list and the
     * ticket-site lookup.
     */
    String name;
    String code;
    ListView listView;
    MyAdapter adapter;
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

        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              refreshContent();

            }
        });
    }




    /**
     * Runs entirely on the calling UI thread: the fetch and store finish before the adapter is
     * reloaded from storage.
     */
    private void refreshContent(){
        generateData();
        adapter.clear();
        adapter.addAll(userFunction.getListProjectOption(code));
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }


    private void generateData(){



        ArrayList<Item> items = new ArrayList<Item>();
        try {


            // A null response is dereferenced on the next line; the NullPointerException is caught
            // below, leaving items empty.
            JSONObject json = userFunction.listOptionProjectsREAOp(code);



            JSONArray jsonArray = json.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);


                String id = obj.getString("autoid");
                String nameproject = obj.getString("nameproject");


                items.add(new Item(id, nameproject, ""));
            }


        } catch (JSONException e) {
            // One error row with id "0" is appended after any rows already parsed.
            items.add(new Item("0", getString(R.string.errorSite), ""));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }




        // Saved even when items is empty, so a failed fetch replaces the stored list with the
        // error row or with nothing.
        userFunction.addListProjectsOption(items,code);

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

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter filter is applied on every change of the query text.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();




        userFunction = UserFunctions.getInstance(this);


        if(userFunction.isUserLoggedIn()) {


            listView = findViewById(R.id.list_option);



            // Starts from the locally stored options, so the list appears without waiting for a
            // fetch.
            adapter = new MyAdapter(this, userFunction.getListProjectOption(code));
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


                        // The row's label text is sent as both "code" and "procLoza", and this
                        // screen's code goes as "codeproc".
                        Intent myIntent = new Intent(getApplicationContext(), BeforeAfterREA.class);

                        myIntent.putExtra("nameproject", nameMain);
                        myIntent.putExtra("code", codeMain);
                        myIntent.putExtra("procLoza", codeMain);
                        myIntent.putExtra("codeproc", code);
                    Log.e("eror",code+" "+codeMain+" "+nameMain+" "+name);
                        startActivity(myIntent);

                }
            });


        }else{

            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            finish();
        }
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getTitle()+"     "+userFunction.getUserPhone());

        // Falls back to the add-ticket string when no current ticket site is stored for code.
        getSupportActionBar().setSubtitle(userFunction.getTicketSiteActual(code) == null
                ? getString(R.string.addTicket) : userFunction.getTicketSiteActual(code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Drops references to the views, adapter and helper when the activity is destroyed.
        listView = null;
        userFunction = null;
        if(adapter!=null)
            adapter.clear();
        adapter = null;

        name = null;
        code = null;

        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }



}
