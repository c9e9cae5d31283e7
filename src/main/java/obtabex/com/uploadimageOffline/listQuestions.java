/*
 * Lists question entries for the code taken from the hosting activity's intent extras, building
 * the rows synchronously while the view is created. Tapping a row records its label with
 * updatePreg and opens MainActivity, passing the row's value text, its label and the same code.
 */
package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Objects;

import library.Item;
import library.MyAdapter;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listQuestions extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private String code;
    /**
     * Uses the no-argument getInstance, so it relies on an instance already set up elsewhere.
     */
    private UserFunctions userFunction = UserFunctions.getInstance();

    static listQuestions newInstance(String sectionNumber) {
        listQuestions frament = new listQuestions();

        Bundle b = new Bundle();
        b.putString(ARG_SECTION_NUMBER, sectionNumber);
        frament.setArguments(b);
        return frament;
    }

    public listQuestions() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull fails fast if the fragment is not attached.
        FragmentActivity faActivity = Objects.requireNonNull(this.getActivity());
        Bundle extras = faActivity.getIntent().getExtras();
        // Without extras, code stays null and generateData passes null to listQuestions.
        if (extras != null) {
            code = extras.getString("code");
        }
        View viewApplist = inflater.inflate(R.layout.select_type_ticket, container, false);
        ListView listView = viewApplist.findViewById(R.id.listView);
        // generateData runs on the calling thread, so the list is complete before the adapter is
        // set.
        MyAdapter adapter = new MyAdapter(getContext(), generateData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Values come from the row's own text views and not from the adapter's items.
                TextView tvValue = view.findViewById(R.id.value);
                TextView tvLabel = view.findViewById(R.id.label);
                String text = tvValue.getText().toString();
                String label = tvLabel.getText().toString();
                userFunction.updatePreg(1, label);
                Intent iProfile = new Intent(getContext(), MainActivity.class);
                iProfile.putExtra("nameproject", text);
                iProfile.putExtra("code", label);
                iProfile.putExtra("proc", code);

                startActivity(iProfile);

            }
        });

        return viewApplist;
    }
    private ArrayList<Item> generateData() {
        ArrayList<Item> list = new ArrayList<Item>();
        try {
            JSONObject json_user = userFunction.listQuestions(code);

            // Expects an object whose "list" array holds entries with "autoid", "nameproject" and
            // "count"; each entry becomes one Item in that order.
            JSONArray jroot = json_user.getJSONArray("list");
            for (int i = 0; i < jroot.length(); i++) {
                JSONObject obj = jroot.getJSONObject(i);
                String title = obj.getString("autoid");
                String description = obj.getString("nameproject");
                String count = obj.getString("count");

                Item item = new Item(title, description,count);
                list.add(item);
            }
        } catch (JSONException e) {
            // A bad entry stops parsing, so rows parsed before it stay in the list, followed by
            // one error row whose title is "0".
            list.add(new Item("0", getString(R.string.errorSite), ""));
        }catch (NullPointerException e) {
            e.printStackTrace();
            // A null response or null field adds the same error row as a JSON failure.
            list.add(new Item("0", getString(R.string.errorSite), ""));
        }

        return list;
    }

}
