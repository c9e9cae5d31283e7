/*
 * Lists before/after options from the shared UserFunctions and records the tapped row's label with
 * updateBeforeAfter, staying on the same screen. The rows are built synchronously in onCreateView.
 * Each click also hides the identifier view inside the tapped row. onPause and onDestroyView only
 * call their superclass.
 */
package obtabex.com.uploadimageOffline;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class selectBeforeAfter extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Uses the no-argument getInstance, so an instance must already exist.
     */
    private UserFunctions userFunction = UserFunctions.getInstance();
    static selectBeforeAfter newInstance(String sectionNumber) {
        selectBeforeAfter frament = new selectBeforeAfter();

        Bundle b = new Bundle();
        b.putString(ARG_SECTION_NUMBER, sectionNumber);
        frament.setArguments(b);
        // The section number is stored as a fragment argument, so it is kept if the fragment is
        // recreated.
        return frament;
    }
    public selectBeforeAfter() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewApplist = inflater.inflate(R.layout.select_type_ticket, container, false);
        ListView listView = viewApplist.findViewById(R.id.listView);
        MyAdapter adapter = new MyAdapter(getContext(), generateData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                TextView tvValue = view.findViewById(R.id.value);
                TextView tvLabel = view.findViewById(R.id.label);
                TextView ima = view.findViewById(R.id.imei);
                // INVISIBLE hides the identifier but keeps its space, so the row's layout does not
                // shift.
                ima.setVisibility(View.INVISIBLE);
                String text = tvValue.getText().toString();
                String label = tvLabel.getText().toString();
                // Value and label are logged joined with no separator.
                Log.i("beforeafter", text + label);
                // Only the label is saved, with 1 as the first argument; the value text is used
                // only for the log line.
                userFunction.updateBeforeAfter(1, label);
            }
        });
        return viewApplist;
    }

    private ArrayList<Item> generateData() {
        ArrayList<Item> list = new ArrayList<Item>();
        try {
            JSONObject json_user = userFunction.listBeforeAfter();

            // Expects a "list" array whose entries have "autoid" and "nameproject"; the third Item
            // field is left empty.
            JSONArray jroot = json_user.getJSONArray("list");
            for (int i = 0; i < jroot.length(); i++) {
                JSONObject obj = jroot.getJSONObject(i);
                String title = obj.getString("autoid");
                String description = obj.getString("nameproject");


                Item item = new Item(title, description,"");
                list.add(item);
            }
        } catch (JSONException e) {
            // A JSON failure adds a message row after any rows already parsed, while a
            // NullPointerException adds none.
            list.add(new Item("Please, contact your app manager.", "", ""));
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        return list;
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

}
