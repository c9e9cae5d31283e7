/*
 * Captures or picks images for the current project ticket, keeps them as rows in a temporary image
 * table shown in the list, and turns each row into an offline ticket on upload. Camera shots are
 * geotagged and compressed through SDcard before insertUri stores their data and Base64; gallery
 * picks are compressed but not geotagged. The fields proc, code, procLoza, codeint and name come
 * from the launching intent and drive the ticket lookups, the sector fields and the navigation
 * targets. The cursor and adapter are rebuilt in onStart and cleared in onPause, so several
 * handlers have to cope with a null adapter. The location read in onStart is the one attached to
 * photos and tickets.
 */
package obtabex.com.uploadimageOffline;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.developer.kalert.KAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import library.AppStatus;
import library.Constants;
import library.ImageListAdapter;
import library.SDcard;
import library.UserFunctions;
import library.img;
import library.imgtemp;

/**
 * The activity registers itself for location updates in getLocation, which is what lets onStop
 * detach it with removeUpdates(this).
 */
public class MainActivity extends AppCompatActivity implements LocationListener {


    private static final int RESULT_SETTINGS = 1;
    private final int REQUEST_CODE_FROM_GALLERY = 1;//Check Specific resultcode for specific request in onActivityResult block
    private final int REQUEST_CODE_CLICK_IMAGE = 2;
    /**
     * Picture count for the current proc and code: the camera click seeds it from getRowCountpreg,
     * and each camera result adds one. The camera reopens on its own while the count stays below
     * 5.
     */
    public int PIC_CODE = 0;
    private ImageButton camara;
    private ImageButton upload;
    private Uri output;
    /**
     * Absolute path of the file the camera is writing to. It is the only capture state that
     * onActivityResult reads.
     */
    private String foto;
    private String name;
    private SDcard sdcard;
    private String code;
    private String codeint;
    private String proc;
    private String procLoza;
    private EditText nombreImagen;
    UserFunctions userFunction;
    private File file;
    String ba1;
    private ListView listView;
    /**
     * Project screen type from getProject(proc). It chooses the sector fields in insertOffLine and
     * the screen opened by action_listopt.
     */
    private String TypeClass;
    private ImageListAdapter adapter;
    private Cursor cursor;
    /**
     * Last-known fix from getLocation, or null when no provider had one. It is passed to geoTag
     * and to each ticket built in insertOffLine.
     */
    private Location location;

    // Flag for GPS status
    boolean isGPSEnabled;

    // Flag for network status
    boolean isNetworkEnabled;

    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters


    // The minimum time between updates in milliseconds
    private static final int MIN_TIME_BW_UPDATES = 1;

    // Declaring a Location Manager
    LocationManager locationManager;

    // Latitude
    double latitude;

    // Longitude
    double longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // permitAll lets disk and network work on the main thread run without StrictMode
        // penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_main);
        // Restores the path of a capture in progress, so onActivityResult can still find the photo
        // after the activity has been recreated.
        if (savedInstanceState != null)
            foto = savedInstanceState.getString("foto");
        sdcard = new SDcard(this);
        listView = findViewById(R.id.listView);
        nombreImagen = findViewById(R.id.nombreImagen);

        userFunction = UserFunctions.getInstance(this);
        camara = findViewById(R.id.camara);
        camara.setOnClickListener(view -> {
            // The count is taken again on every click, so the automatic chain in onActivityResult
            // starts from the rows already stored.
            PIC_CODE = userFunction.getRowCountpreg(proc, code);
            // Capture needs a current ticket site, fewer than 5 rows in the list, a count below 5
            // and a non-blank image name. Each failed check shows its own snackbar and does not
            // open the camera.
            if (userFunction.getTicketSiteActual(proc) != null) {
                if (listView.getAdapter().getCount() < 5 && PIC_CODE < 5) {
                    if (!nombreImagen.getText().toString().trim().equalsIgnoreCase("")) {
                        getCamara();
                    } else {
                        AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                                "Please insert name to image!",
                                getResources().getColor(R.color.snackbar_message_white),
                                getResources().getColor(R.color.snackbar_action),
                                getResources().getColor(R.color.snackbar_message_white));
                    }
                } else {
                    AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                            getString(R.string.maximum),
                            getResources().getColor(R.color.snackbar_message_white),
                            getResources().getColor(R.color.snackbar_action),
                            getResources().getColor(R.color.snackbar_message_white));
                }
            } else {
                AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                        getString(R.string.addTicket),
                        getResources().getColor(R.color.snackbar_message_white),
                        getResources().getColor(R.color.snackbar_action),
                        getResources().getColor(R.color.snackbar_message_white));
            }
        });

        upload = findViewById(R.id.button1);
        upload.setOnClickListener(view -> {
            // With an empty list the button is disabled. It stays disabled until a successful
            // activity result enables it again at the end of onActivityResult.
            if (listView.getAdapter().getCount() > 0) {
                serverUpdate();
            } else {
                upload.setEnabled(false);
                AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                        getString(R.string.chooseimage),
                        getResources().getColor(R.color.snackbar_message_white),
                        getResources().getColor(R.color.snackbar_action),
                        getResources().getColor(R.color.snackbar_message_white));
            }
        });


        // Without extras, proc, code and the other keys stay null, and every later lookup runs
        // with null.
        Bundle dataextra = getIntent().getExtras();
        if (dataextra != null) {
            name = dataextra.getString("nameproject");
            code = dataextra.getString("code");
            proc = dataextra.getString("proc");
            procLoza = dataextra.getString("procLoza");
            codeint = dataextra.getString("codeint");
            nombreImagen.setText(name);
            TypeClass = userFunction.getProject(proc);
        }
        // Lists every stored image row. The same query is run again after each insert or delete to
        // refresh the adapter.
        cursor = userFunction.getallUri();
        adapter = new ImageListAdapter(this, cursor, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Yes deletes the row whose id the list item carries and swaps in a fresh cursor. No
            // only closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        userFunction.deleteUri(id);
                        cursor = userFunction.getallUri();
                        adapter.changeCursor(cursor);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            };
            try {
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
                deleteBuilder.setCancelable(false);
                deleteBuilder.setMessage(R.string.imagedelete).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        });

        // requireNonNull throws at once if the theme provides no action bar. The title ends with
        // the user's phone, and the subtitle shows the current ticket site or the add-ticket
        // prompt.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getTitle() + "     " + userFunction.getUserPhone());
        getSupportActionBar().setSubtitle((userFunction.getTicketSiteActual(proc) == null) ? getString(R.string.addTicket) : userFunction.getTicketSiteActual(proc));
    }

    @Override
    protected void onStop() {
        // getLocation in onStart registers the updates again.
        locationManager.removeUpdates(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        // The cursor and adapter are rebuilt on every start because onPause clears both.
        // getLocation then registers for updates again and refreshes the fix after onStop removed
        // them.
        cursor = userFunction.getallUri();
        adapter = new ImageListAdapter(this, cursor, true);
        listView.setAdapter(adapter);
        super.onStart();
        location = getLocation();
    }

    @Override
    public void onPause() {
        // Until the next onStart, any handler that uses adapter meets null. The camera branch of
        // onActivityResult catches that case.
        cursor = null;
        adapter = null;
        super.onPause();
    }

    private void getCamara() {
        // The folder Constants.dirImg plus /goReport/ is created on first use, and the name from
        // SDcard gives the target file inside it.
        foto = sdcard.getPictureName();
        String carpeta = Constants.dirImg +
                "/goReport/";
        file = new File(carpeta);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(carpeta + "/" + foto);
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        output = Uri.fromFile(file);

        // "output" is the key MediaStore.EXTRA_OUTPUT uses, so the camera writes the full image to
        // this file. foto is then set to that file's path for the result handler.
        cameraIntent.putExtra("output", output);
        foto = output.getPath();
        startActivityForResult(cameraIntent, REQUEST_CODE_CLICK_IMAGE);
        // foto is the only state kept for the result; onSaveInstanceState keeps it if the activity
        // is recreated while the camera is open.
        file = null;
        output = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putString("foto", foto);
    }

    @Override
    protected void onDestroy() {
        userFunction = null;
        camara = null;
        nombreImagen = null;
        upload = null;
        output = null;
        foto = null;
        name = null;
        code = null;
        file = null;
        ba1 = null;
        listView = null;
        adapter = null;
        cursor = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Result code is RESULT_OK only if the user selects an Image
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // A cancelled or failed result does nothing. That ends the automatic camera chain and
        // leaves the upload button as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CLICK_IMAGE: {
                    // A camera photo is geotagged with the stored location first and then
                    // compressed. The returned img supplies the data and Base64 for the new row.
                    if (!foto.isEmpty()) {
                        try {
                            sdcard.geoTag(foto, location);
                            img img = sdcard.commpressImage(foto);
                            try {
                                userFunction.insertUri(img.getData(), img.getBase64());
                                cursor = userFunction.getallUri();
                                adapter.changeCursor(cursor);
                            } catch (NullPointerException ex) {
                                userFunction.insertUri(img.getData(), img.getBase64());
                                cursor = userFunction.getallUri();
                                adapter = new ImageListAdapter(this, cursor, true);
                                listView.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                                    getString(R.string.photoError),
                                    getResources().getColor(R.color.snackbar_message_white),
                                    getResources().getColor(R.color.snackbar_action),
                                    getResources().getColor(R.color.snackbar_message_white));
                        }
                    }
                    // Open the camera again for the next picture
                    PIC_CODE = PIC_CODE + 1;
                    // Example: the click seeds the count at 2. The next results raise it to 3 and
                    // then 4, and each of those reopens the camera. The result that makes it 5
                    // stops the chain, so three photos are taken in a row.
                    if (PIC_CODE < 5) {
                        // Repeats the steps of getCamara inline: a new file name, the folder
                        // check, the output extra, and foto set to the new path before the launch.
                        foto = sdcard.getPictureName();
                        String carpeta = Constants.dirImg +
                                "/goReport/";
                        file = new File(carpeta);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        file = new File(carpeta + "/" + foto);
                        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        output = Uri.fromFile(file);
                        cameraIntent.putExtra("output", output);
                        foto = output.getPath();
                        startActivityForResult(cameraIntent, REQUEST_CODE_CLICK_IMAGE);
                        file = null;
                        output = null;
                    }
                }

                break;
                case REQUEST_CODE_FROM_GALLERY:
                    if (resultIntent != null) {
                        // With EXTRA_ALLOW_MULTIPLE, a multi-selection arrives as ClipData, while
                        // a single pick may set only getData.
                        ClipData clipData = resultIntent.getClipData();
                        if (clipData != null) {
                            // Each item is resolved to a file path, compressed and inserted on its
                            // own. A failing item is printed and skipped, and the list refreshes
                            // after every insert.
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri imageUri = clipData.getItemAt(i).getUri();
                                try {
                                    img img = sdcard.commpressImage(SDcard.getRealPathFromDocumentUri(this, imageUri));
                                    userFunction.insertUri(img.getData(), img.getBase64());
                                    cursor = userFunction.getallUri();
                                    adapter.changeCursor(cursor);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Uri imageUri = resultIntent.getData();
                            img img = sdcard.commpressImage(SDcard.getRealPathFromDocumentUri(this, imageUri));
                            try {
                                userFunction.insertUri(img.getData(), img.getBase64());
                                cursor = userFunction.getallUri();
                                adapter.changeCursor(cursor);
                            } catch (NullPointerException ex) {
                                ex.fillInStackTrace();
                            }
                        }
                    }
                    break;
            }
            // Re-enables upload after any successful result, undoing the disable from an
            // empty-list click.
            upload.setEnabled(true);
        }
    }

    /**
     * Builds one offline ticket for an image; without a location fix latitude and longitude stay
     * null. For MainViewPager projects the sector fields come from the OPT details; otherwise they
     * are "NaN".
     */
    private void insertOffLine(String img) {
        HashMap<String, String> optDetails = userFunction.getOPTDetails();
        // With the constant on the left, a null TypeClass gives false instead of throwing and
        // falls to the NaN branch.
        if ("MainViewPager".equals(TypeClass)) {
            userFunction.addTicket(userFunction.getTicketActualDetails(proc), proc, code,
                    optDetails.get("num_ant"), optDetails.get("sector"),
                    optDetails.get("beforeafter"), img, userFunction.getTicketSiteActual(proc), procLoza,
                    location == null ? null : String.valueOf(location.getLatitude()), location == null ? null : String.valueOf(location.getLongitude()));
        } else {
            userFunction.addTicket(userFunction.getTicketActualDetails(proc), proc, code, "NaN", "NaN", "NaN", img, userFunction.getTicketSiteActual(proc), procLoza,
                    location == null ? null : String.valueOf(location.getLatitude()), location == null ? null : String.valueOf(location.getLongitude()));
        }
    }

    private void serverUpdate() {
        // cursor is null only after onPause or onDestroy cleared it. In that case nothing is
        // converted and the button is just enabled again.
        if (cursor != null) {
            upload.setEnabled(false);
            ArrayList<imgtemp> arrayList = userFunction.getallUriList();
            if (!arrayList.isEmpty()) {
                // Each temp row becomes one ticket through insertOffLine and is then deleted by
                // its id, so a later upload sees only rows added afterwards. The list refreshes
                // once, after the loop.
                for (imgtemp data : arrayList) {
                    insertOffLine(data.getImage());
                    userFunction.deleteUri(data.getId());
                }
                cursor = userFunction.getallUri();
                adapter.changeCursor(cursor);
            }
            upload.setEnabled(true);
        } else{
            upload.setEnabled(true);
        }
    }

    public void func_gallery(int currentItem) {
        // currentItem plus the rows already listed must stay below 15. With currentItem 0 and 14
        // rows the picker opens; with 15 rows the maximum snackbar shows.
        if (currentItem + listView.getAdapter().getCount() < 15) {
            Intent intent = new Intent();
            intent.setType("image/*");
            // Lets the picker return several images. onActivityResult handles both the ClipData
            // form and the single-Uri form.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_FROM_GALLERY);
        } else {
            AppStatus.getInstance(this).styleSnackbar(findViewById(R.id.coordinatorLayout),
                    getString(R.string.maximum),
                    getResources().getColor(R.color.snackbar_message_white),
                    getResources().getColor(R.color.snackbar_action),
                    getResources().getColor(R.color.snackbar_message_white));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The send item from the shared menu is hidden on this screen.
        menu.findItem(R.id.action_send).setVisible(false);
        return true;
    }

    /**
     * Only Yes has a case: it logs the user out, returns to the launcher activity with CLEAR_TOP
     * and finishes this screen. No just closes the dialog.
     */
    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    userFunction.logoutUser();
                    Intent intent =
                            new Intent(getApplicationContext(), MainApplicationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(R.string.action_settings1).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            return true;
        }
        // Opens the project list and finishes this screen, so Back does not return here.
        if (id == R.id.action_list) {
            Intent list =
                    new Intent(getApplicationContext(), ListActivity.class);
            list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(list);
            finish();
            return true;
        }
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // The settings screen's result arrives in onActivityResult with RESULT_SETTINGS as
                // the request code.
                startActivityForResult(new Intent(this,
                        SettingActivity.class), RESULT_SETTINGS);
                break;
            case R.id.action_listopt:
                // A missing or unlisted project type opens the project list.
                Intent intent = new Intent(getApplicationContext(), ListActivity.class);
                switch (String.valueOf(TypeClass)) {
                    case "MainViewPager":
                        intent = new Intent(getApplicationContext(), MainViewPager.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    // ListOptionActivity gets the project name and proc as code.
                    // ListOptionActivityREA also gets procLoza, and codeint as codeproc.
                    case "ListOptionActivity":
                        intent = new Intent(getApplicationContext(), ListOptionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("nameproject", name);
                        intent.putExtra("code", proc);
                        break;
                    case "ListOptionActivityREA":
                        intent = new Intent(getApplicationContext(), ListOptionActivityREA.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("procLoza", procLoza);
                        intent.putExtra("code", proc);
                        intent.putExtra("nameproject", name);
                        intent.putExtra("codeproc", codeint);
                        break;
                }
                startActivity(intent);
                finish();
                return true;
            case R.id.action_gallery:
                // Passing 0 means only the rows already in the list count toward the limit of 15.
                func_gallery(0);
                break;
            case R.id.action_send:

                Log.e("Main Activity", " active");
                break;
            case R.id.action_info:
                HashMap<String, String> user = userFunction.getUserDetails();

                // Site and ticket fall back to the add-ticket text when there is no current
                // ticket. Project and crew names are used exactly as returned.
                String sitio = (userFunction.getTicketSiteActual(proc) == null) ? getString(R.string.addTicket) :
                        userFunction.getTicketSiteActual(proc);
                String ticket = (userFunction.getTicketSiteNameActual(proc) == null) ? getString(R.string.addTicket) : userFunction.getTicketSiteNameActual(proc);
                String project = userFunction.getTicketProjectNameActual(proc);
                String cuadrilla = userFunction.getCuadrillaNameActual();
                String msg = "<h6>Proyecto:</h6> " + project + "<br>" + "<h6>Sitio Actual:</h6> " + sitio + "<br>"
                        + "<h6># Ticket:</h6> " + ticket + "<br>"
                        + "<h6>Usuario:</h6> " + user.get("name") + "<br>"
                        + "<h6>Telefono:</h6> " + user.get("phone") + "<br>"
                        + "<h6>Cuadrilla:</h6> " + cuadrilla;
                KAlertDialog kAlertDialog = new KAlertDialog(this);
                kAlertDialog.setTitleText(getString(R.string.action_info));
                kAlertDialog.setContentText(msg);
                kAlertDialog.setConfirmText("Ok");
                kAlertDialog.show();
                break;
        }
        // action_settings, action_list and action_listopt return early. Every other item,
        // including those handled in the switch, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the network provider first when either location permission is granted, then GPS only if
     * no fix has been found. Each provider used registers this activity for updates and reads that
     * provider's last known location. With both providers off, it opens the system location
     * settings and returns the field unchanged. Any exception is printed, and the current field is
     * returned.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            //not location enable
            if (!isGPSEnabled && !isNetworkEnabled) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                if (isNetworkEnabled && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                //get the location by gps
                if (isGPSEnabled) {
                    // GPS is skipped once the network provider gave a fix. It is also skipped when
                    // location still holds a fix from an earlier start, because the field is never
                    // reset.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }


    /**
     * Empty, so location only changes when getLocation runs, which happens in onStart.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
