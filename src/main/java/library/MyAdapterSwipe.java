/*
 * Rows show an item's name, code and count, with a button that opens CustomListImageView for this
 * adapter's project and the row's code. The project code is given once to the constructor, so
 * every row's button uses the same project.
 */
package library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import obtabex.com.uploadimageOffline.CustomListImageView;
import obtabex.com.uploadimageOffline.R;

/**
 * Option rows with their photo count (server total / photos of the current ticket); each row's
 * button opens CustomListImageView with the tickets' photos.
 */
public class MyAdapterSwipe extends ArrayAdapter<Item> {

    /**
     * Project code passed to every CustomListImageView this adapter opens.
     */
    private String projectCode;

    public MyAdapterSwipe(Context context, ArrayList<Item> items, String projectCode) {
        super(context, R.layout.row_swipe, items);
        this.projectCode = projectCode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_swipe, parent, false);
        final Item item = getItem(position);
        ((TextView) row.findViewById(R.id.value)).setText(item.getDescription());
        ((TextView) row.findViewById(R.id.label)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.count)).setText(item.getCount());
        // The click listener is reset on each getView call, so a recycled row opens the images of
        // the item it now shows, not the one it showed before.
        row.findViewById(R.id.btnImages).setOnClickListener(v ->
                new CustomListImageView(getContext(), projectCode, item.getTitle()).show());
        return row;
    }
}
