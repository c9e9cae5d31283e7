package library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import obtabex.com.uploadimageOffline.R;

/**
 * Rows of Items: the name in value, the code in label, the class in Classtext and the vehicle
 * imei in imei; the screens read a picked row back from these views.
 */
public class MyAdapter extends ArrayAdapter<Item> {

    public MyAdapter(Context context, ArrayList<Item> items) {
        // R.layout.row must contain the value, label, Classtext and imei views.
        super(context, R.layout.row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
        // All four views are set on every call, so a recycled row never keeps the previous item's
        // text.
        Item item = getItem(position);
        ((TextView) row.findViewById(R.id.value)).setText(item.getDescription());
        ((TextView) row.findViewById(R.id.label)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.Classtext)).setText(item.getClasses());
        ((TextView) row.findViewById(R.id.imei)).setText(item.getvehicleimei());
        return row;
    }
}
