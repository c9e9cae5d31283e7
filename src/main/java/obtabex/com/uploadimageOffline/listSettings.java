/*
 * Shows each project as a group in an expandable list, with that project's tickets as its
 * children. In onStart it gets the shared UserFunctions and checks the login. A logged-in user
 * gets the data rebuilt from listProjects and getAllTicketProject and a new adapter, while anyone
 * else is sent to LoginActivity and this activity finishes. The group and child click listeners
 * return false, so the list keeps its default expand and collapse behaviour.
 */
package obtabex.com.uploadimageOffline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.ExpandableListAdapter;
import library.Item;
import library.ItemDetail;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listSettings extends Activity {

    /**
     * Keyed by project description; two projects with the same description get two headers that
     * both show the tickets of the later one.
     */
    HashMap<String, List<ItemDetail>> listDataChild;
    List<String> listDataHeader;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Assigned in onStart, so generateData and prepareListData only work after onStart has run.
     */
    UserFunctions userFunction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expand_activity);
        // get the listview
        expListView = findViewById(R.id.lvExp);
        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                return false;
            }
        });// Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        // Listview on child click listener
        expListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {

                        return false;
                    }
                });
    }

    /**
     * On a JSON failure one error row with title "0" is added after any rows already parsed; a
     * NullPointerException adds nothing, so no groups appear.
     */
    private ArrayList<Item> generateData() {
        ArrayList<Item> list = new ArrayList<Item>();
        try {
            JSONObject json_user = userFunction.listProjects();

            JSONArray jroot = json_user.getJSONArray("list");
            for (int i = 0; i < jroot.length(); i++) {
                JSONObject obj = jroot.getJSONObject(i);
                String title = obj.getString("autoid");
                String description = obj.getString("nameproject");


                Item item = new Item(title, description,"");
                list.add(item);
            }
        } catch (JSONException e) {
            list.add(new Item("0", getString(R.string.errorSite), ""));
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        return list;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the groups and tickets are reloaded each time the activity
        // becomes visible.
        userFunction = UserFunctions.getInstance(this);
        if (userFunction.isUserLoggedIn()) {
            prepareListData();

            listAdapter = new ExpandableListAdapter(this, listDataHeader,
                    listDataChild);

            // setting list adapter
            expListView.setAdapter(listAdapter);
        }else {
            // user is not logged in show login screen
            Intent login = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TOP together with finish removes this screen, so Back from the login screen
            // does not return here.
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            finish();
        }
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemDetail>>();

        // Headers keep the server's order, while the child map is looked up by description.
        for (Item wp: generateData())
        {
            // Adding child data
            listDataHeader.add(wp.getDescription());
            // Tickets are fetched per project by its autoid (the Item title), one call per
            // project.
            List<ItemDetail> tickets = userFunction.getAllTicketProject(wp.getTitle());

            // Header, Child data
            listDataChild.put(wp.getDescription(), tickets);

        }

    }
}
