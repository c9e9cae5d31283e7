/*
 * Binds each cursor row to an image_row view: newView only inflates the layout, and bindView,
 * called for every row shown, reads the _uri column as raw JPEG bytes and decodes them into the
 * row's bitmap.
 */
package library;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import obtabex.com.uploadimageOffline.R;

/**
 * Rows of URI_TABLE: each shows its photo from the JPEG bytes kept in _uri.
 */
public class ImageListAdapter extends CursorAdapter {

    public ImageListAdapter(Context context, Cursor c, boolean autoRequery) {
        // autoRequery is passed straight to CursorAdapter, which decides whether the cursor is
        // requeried on content changes.
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.image_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow fails when the cursor has no _uri column; the column is read as a
        // blob of image bytes, not as URI text.
        byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("_uri"));
        ((ImageView) view.findViewById(R.id.imageRow))
                .setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
