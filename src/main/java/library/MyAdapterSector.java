/*
 * Lists sectors with a quantity field in each row and saves the chosen sector to the local
 * database. getView fills the name and code from the Item and attaches a done-key listener to the
 * quantity field. When that field is not empty, saveSector stores the row's code with the entered
 * quantity, inserting the opt row if none exists and otherwise updating the row with id 1.
 */
package library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import obtabex.com.uploadimageOffline.R;

/**
 * Sector rows, each with a quantity field: entering a quantity (done) stores that sector and
 * quantity as the chosen one in the opt row.
 */
public class MyAdapterSector extends ArrayAdapter<Item> {

    public MyAdapterSector(Context context, ArrayList<Item> items) {
        super(context, R.layout.row_sector, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_sector, parent, false);
        final Item item = getItem(position);
        ((TextView) row.findViewById(R.id.value)).setText(item.getDescription());
        ((TextView) row.findViewById(R.id.label)).setText(item.getTitle());
        final EditText quantity = row.findViewById(R.id.quantity);
        // The listener is set again on every getView call, so a recycled row's field saves for the
        // item it now shows, captured in the lambda.
        quantity.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && quantity.getText().length() > 0) {
                saveSector(item.getTitle(), quantity.getText().toString());
            }
            // Returning false leaves the event unconsumed, so the editor's default done action
            // still runs.
            return false;
        });
        return row;
    }

    private void saveSector(String sector, String quantity) {
        DatabaseHandler db = DatabaseHandler.getInstance(getContext());
        // An empty getOPTDetails result means no row exists yet, so the first save inserts and
        // later saves update the row with id 1.
        if (db.getOPTDetails().isEmpty()) {
            db.addSector(sector, quantity);
        } else {
            db.updateSector(1, sector, quantity);
        }
    }
}
