/*
 * A pager page that lists the sector numbers returned by UserFunctions.listSectorNumbers. A tap
 * writes the tapped row's label text through updateNumAnt(1, ...). generateData turns each entry
 * of the reply's list array into an Item built from autoid and nameproject. The adapter is created
 * in onCreateView and refilled by setUserVisibleHint.
 */
package obtabex.com.uploadimageOffline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import library.Item;
import library.MyAdapter;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the numbers of the sector chosen on the first page. Tapping one stores it as num_ant.
 */
public class SelectSectorNumber extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Obtained with the getInstance overload that takes no context, unlike the activities, which
     * pass one.
     */
    private UserFunctions userFunction = UserFunctions.getInstance();
    private MyAdapter adapter;

    /**
     * The argument is passed in a Bundle so that the framework can hand it back when it recreates
     * the fragment.
     */
    static SelectSectorNumber newInstance(String sectionNumber) {
        SelectSectorNumber frament = new SelectSectorNumber();

        Bundle b = new Bundle();
        b.putString(ARG_SECTION_NUMBER, sectionNumber);
        frament.setArguments(b);
        return frament;
    }

    /**
     * The fragment manager calls this empty public constructor when it recreates the page.
     */
    public SelectSectorNumber() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewApplist = inflater.inflate(R.layout.select_type_ticket, container, false);
        ListView listView = viewApplist.findViewById(R.id.listView);
        adapter = new MyAdapter(getContext(), generateData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((arg0, view, pos, id) -> {
            TextView tvLabel = view.findViewById(R.id.label);
            // The stored number is the label text as the row shows it, read from the tapped view
            // rather than from the adapter's items.
            userFunction.updateNumAnt(1, tvLabel.getText().toString());
        });
        return viewApplist;
    }

    /**
     * The pager makes this page before a sector is chosen, so the numbers are loaded again each
     * time the page comes into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter stays null until onCreateView has run, and the hint can arrive before the view
        // exists.
        if (isVisibleToUser && adapter != null) {
            adapter.clear();
            adapter.addAll(generateData());
        }
    }

    private ArrayList<Item> generateData() {
        ArrayList<Item> list = new ArrayList<Item>();
        try {
            JSONObject json_user = userFunction.listSectorNumbers();
            // A null reply makes getJSONArray throw NullPointerException, which leaves the list
            // empty. A reply without list throws JSONException, which gives the single
            // contact-your-manager row.
            JSONArray jroot = json_user.getJSONArray("list");
            for (int i = 0; i < jroot.length(); i++) {
                JSONObject obj = jroot.getJSONObject(i);
                list.add(new Item(obj.getString("autoid"), obj.getString("nameproject"), ""));
            }
        } catch (JSONException e) {
            list.add(new Item("Please, contact your app manager.", "", ""));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }
}
