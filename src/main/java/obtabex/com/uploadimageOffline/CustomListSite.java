/*
 * Dialog that lists today's sites and returns the picked one to a delegate. getInstance sets the
 * delegate and UserFunctions that onCreateView relies on. onCreateView first calls generateData to
 * ask listSiteToday for sites and store them, then fills a MyAdapter from the stored list given by
 * getListSite; pull-to-refresh repeats that fetch and reload. Picking a row calls resultSelectSite
 * with newTicket true, the site name and the site's autoid, then closes the dialog.
 */
package obtabex.com.uploadimageOffline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import library.AsyncResponseSite;
import library.Item;
import library.MyAdapter;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with today's sites of the user; the picked site goes back through
 * AsyncResponseSite.resultSelectSite.
 */
public class CustomListSite extends DialogFragment {

    private AsyncResponseSite delegate;
    private UserFunctions userFunction;
    private MyAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static CustomListSite getInstance(Context context, AsyncResponseSite delegate) {
        CustomListSite dialog = new CustomListSite();
        // Set here and nowhere else, so a dialog made with new instead of getInstance has no
        // delegate and no userFunction.
        dialog.delegate = delegate;
        dialog.userFunction = UserFunctions.getInstance(context);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alertxmlfile, container, false);
        // The title comes from an optional "title" argument; without arguments the dialog keeps
        // its default title.
        if (getArguments() != null)
            getDialog().setTitle(getArguments().getString("title"));
        // Runs before the adapter is built so the list reads the sites just stored; if the fetch
        // fails the sites stored earlier are shown.
        generateData();
        adapter = new MyAdapter(getContext(), userFunction.getListSite());
        ListView listView = view.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            Item site = adapter.getItem(position);
            // generateData puts autoid in title and namesitio in description, so this passes the
            // site name first and then its id.
            delegate.resultSelectSite(true, site.getDescription(), site.getTitle());
            dismiss();
        });
        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Stores fresh sites first, then replaces the adapter's items with the stored list,
            // and only then stops the spinner.
            generateData();
            adapter.clear();
            adapter.addAll(userFunction.getListSite());
            mSwipeRefreshLayout.setRefreshing(false);
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Stores the sites that listSiteToday gives; without an answer the stored sites stay.
     */
    private void generateData() {
        JSONObject json = userFunction.listSiteToday();
        // With no reply, nothing is stored and the sites already saved stay as they are.
        if (json == null)
            return;
        ArrayList<Item> sites = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // autoid becomes the code, namesitio the name, estado the count and name the
                // class; optString gives "" for a missing name or vehiculoimei, while getString
                // throws on a missing autoid, namesitio or estado.
                Item site = new Item(obj.getString("autoid"), obj.getString("namesitio"),
                        obj.getString("estado"), obj.optString("name"));
                site.setVehicleimei(obj.optString("vehiculoimei"));
                sites.add(site);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed entry stores nothing at all, not even the entries read before it.
            return;
        }
        // Stores the whole list, which getListSite then reads back for the adapter.
        userFunction.addSiteToday(sites);
    }
}
