package library;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo files on the external storage: names, geotags, compression and the photo backup.
 */
public class SDcard {

    /** Longest side of a compressed photo, in pixels. */
    private static final int MAX_SIDE = 1024;
    private static SDcard instance = null;
    private Context context;

    public SDcard(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot create two instances; the application context is kept so
     * no activity is held.
     */
    public static synchronized SDcard getInstance(Context context) {
        if (instance == null)
            instance = new SDcard(context.getApplicationContext());
        return instance;
    }

    /**
     * A new file name for the camera, unique to the millisecond: IMG_20240315_101502123.jpg.
     */
    public String getPictureName() {
        // Locale.US keeps the digits ASCII in any device language. Two shots within the same
        // millisecond get the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * Writes location into the photo's EXIF GPS tags; without a location the photo is left as it
     * is.
     */
    public void geoTag(String path, Location location) throws IOException {
        if (location == null)
            return;
        ExifInterface exif = new ExifInterface(path);
        // EXIF holds only magnitudes; the sign goes into the _REF tag, which is why toDms drops
        // it.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(location.getLatitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(location.getLongitude()));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
        // Nothing is written to the file until saveAttributes.
        exif.saveAttributes();
    }

    /**
     * Degrees as EXIF's rational degrees/minutes/seconds: 12.5 gives "12/1,30/1,0/1000".
     */
    private static String toDms(double value) {
        // Worked example: 12.3456 gives 12 degrees, 0.3456*60 = 20.736 so 20 minutes,
        // 0.736*60*1000 = 44160, so "12/1,20/1,44160/1000", that is 44.16 s.
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        int seconds = (int) Math.round((value - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    /**
     * Scales the photo at path down to MAX_SIDE and compresses it to JPEG.
     */
    public img commpressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Stops at the largest power of two that keeps the long side at or above MAX_SIDE. A
        // 4000x3000 photo gives 2 and decodes as 2000x1500. A photo under 2048 on both sides is
        // not subsampled.
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is false again and the pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 70 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        // Frees the pixels at once; the bitmap must not be used after this.
        bitmap.recycle();
        byte[] data = out.toByteArray();
        // Both forms hold the same JPEG bytes.
        return new img(data, Base64.encodeToString(data, Base64.DEFAULT));
    }

    /**
     * The file path behind a picked image: a file URI's path, or the MediaStore DATA column of a
     * content or document URI.
     */
    public static String getRealPathFromDocumentUri(Context context, Uri uri) {
        // A file URI already carries the path.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type:number. The part after the last colon is used as the
            // MediaStore _ID, and an id with no colon is used whole.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{split[split.length - 1]};
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        // No cursor, or no matching row, leaves path null.
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * Writes each stored ticket's photo as a JPEG under dirImg/goReport/, in a folder for its
     * project.
     */
    public void createbackup() throws IOException {
        for (ticket t : UserFunctions.getInstance(context).getAllTicketBackupProject()) {
            // One folder per project name, created with its parents the first time.
            File folder = new File(Constants.dirImg + "/goReport/" + t.getProjectname());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Ticket id plus row id keeps the names apart within a project. An existing file with
            // the same name is overwritten.
            File photo = new File(folder, t.getTicketid() + "_" + t.getId() + ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            // getUri holds Base64 text, which is decoded back into the JPEG bytes.
            out.write(Base64.decode(t.getUri(), Base64.DEFAULT));
            out.close();
        }
    }
}
