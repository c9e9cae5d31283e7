/*
 * Shows an array of Base64 image texts, one per image_row row; getView reuses a recycled row when
 * given one, decodes the item's text to bytes and then to a bitmap for the row's ImageView.
 */
package library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import obtabex.com.uploadimageOffline.R;

/**
 * Rows of the tickets' photos, each given as Base64 JPEG text.
 */
public class ImageListAdapterUri extends ArrayAdapter<String> {

    public ImageListAdapterUri(Context context, String[] images) {
        super(context, R.layout.image_row, images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.image_row, parent, false);
        // Decodes with Base64.DEFAULT, the same flag SDcard.commpressImage uses when it encodes
        // the photo text.
        byte[] data = Base64.decode(getItem(position), Base64.DEFAULT);
        ((ImageView) row.findViewById(R.id.imageRow))
                .setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        return row;
    }
}
