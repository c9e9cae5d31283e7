/*
 * Lists sector options from the shared UserFunctions in a MyAdapterSector-backed list, building
 * the rows synchronously while the view is created.
 */
package obtabex.com.uploadimageOffline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import library.Item;
import library.MyAdapterSector;
import library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sectors_quantity extends Fragment {

    /**
     * The no-argument getInstance relies on an instance already set up elsewhere.
     */
    private UserFunctions userFunction = UserFunctions.getInstance();

    static sectors_quantity newInstance(String sectionNumber) {
        sectors_quantity frament = new sectors_quantity();

        Bundle b = new Bundle();
        // The constant is declared further down; as a static final field it is already set when
        // this runs.
        b.putString(ARG_SECTION_NUMBER, sectionNumber);
        frament.setArguments(b);
        return frament;
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    public sectors_quantity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewApplist = inflater.inflate(R.layout.sectors_quantity, container, false);
        ListView list = viewApplist.findViewById(R.id.listViewMain);
        // Lets focusable views inside the rows take focus instead of the row itself.
        list.setItemsCanFocus(true);
        MyAdapterSector adapter = new MyAdapterSector(getContext(), generateData());
        list.setAdapter(adapter);

        return viewApplist;
    }

    private ArrayList<Item> generateData() {
        ArrayList<Item> list = new ArrayList<Item>();
        try {
            JSONObject json_user = userFunction.listOptionsSectors();

            JSONArray jroot = json_user.getJSONArray("list");
            for (int i = 0; i < jroot.length(); i++) {
                JSONObject obj = jroot.getJSONObject(i);
                String title = obj.getString("autoid");
                String description = obj.getString("nameproject");


                Item item = new Item(title, description,"");
                list.add(item);
            }
        } catch (JSONException e) {
            // A JSON failure adds a row whose title holds the message, after any rows parsed
            // before it.
            list.add(new Item("Please, contact your app manager.", "", ""));
        }catch (NullPointerException e) {
            // A null response leaves the list empty or partial with no message row.
            e.printStackTrace();
        }

        return list;
    }


}
