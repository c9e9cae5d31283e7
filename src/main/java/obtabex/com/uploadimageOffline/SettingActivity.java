/*
 * Shows a settings screen as a preference fragment whose buttons open the ticket list and the map,
 * start a question download after a Yes/No confirmation, show the device identifier, back up the
 * local database and start a server update. The activity's onCreate stores its context, itself, a
 * progress dialog, two dialog builders and two UserFunctions objects in static fields. The static
 * nested fragment and BackupDatabase read those fields, so they only work while an activity has
 * set them, and each new activity overwrites the previous values. During a download a spinner
 * stays up until processFinish, the AsyncResponse callback, dismisses it.
 */
package obtabex.com.uploadimageOffline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import library.AsyncResponse;
import library.Constants;
import library.SDcard;
import library.ServerUpdate;
import library.UserFunctions;

import org.json.JSONObject;

public class SettingActivity extends PreferenceActivity implements AsyncResponse {

    /**
     * userFunctions is built with this activity as its second argument and runs the question
     * download; userFunction is the shared instance used for user details and the device id.
     */
    private static UserFunctions userFunctions, userFunction;
    private static Context mcontext;
    private static Activity act;
    /**
     * builder is reused for the update confirmation and builderimei for the identifier dialog;
     * each click sets its message and buttons again, replacing the earlier ones.
     */
    static AlertDialog.Builder builder, builderimei;
    private static ListPreference edit;
    private static ProgressDialog pd;
    /**
     * Kept so onDestroy can interrupt a download that is still running.
     */
    private static Thread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above this lifts every main-thread StrictMode check, so disk or network
        // calls made on this thread are not flagged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        // These static assignments must happen before the fragment's onCreate reads them; the
        // fragment is created once the commit above runs, after this method returns.
        mcontext = getApplicationContext();
        act = this;
        pd = new ProgressDialog(this);
        userFunctions = new UserFunctions(mcontext,this);
        builder = new AlertDialog.Builder(this);
        builderimei = new AlertDialog.Builder(this);
        userFunction = UserFunctions.getInstance(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // interrupt only breaks the sleep after getAllQuestions, or a blocking call that reacts to
        // interrupts; it does not stop work that ignores them.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = null;
        userFunctions = null ;
    }

    public static class MyPreferenceFragment extends PreferenceFragment  {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            // The spinner is configured here and not in the activity, so every fragment creation
            // applies the same non-cancelable, indeterminate style.
            if (pd != null) {
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.setMessage(mcontext.getString(R.string.messageProgress));
                pd.setTitle(R.string.titleProgress);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            // Kept in a static field so the button2 handler can pass it to ServerUpdate.
            edit = (ListPreference) findPreference("default_category");
            Preference myList = this.findPreference("button");
            myList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent iProfile = new Intent(mcontext, listSettings.class);
                    iProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iProfile);

                    return true;
                }
            });

            // Shared by both dialogs; the identifier dialog has only a negative "Ok" button, so
            // tapping it goes to the empty BUTTON_NEGATIVE case and just closes the dialog.
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            // The download runs off the UI thread. The dialog is non-cancelable,
                            // so it stays up until processFinish, or a download that throws,
                            // dismisses it.
                            thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        userFunctions.getAllQuestions();
                                        // An interrupt during this pause ends in the
                                        // InterruptedException branch, which does not dismiss the
                                        // spinner.
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (Throwable t) {
                                        Log.d("Thread", t.toString());
                                        pd.dismiss();
                                    }
                                }
                            };
                            // Showing the spinner before starting the thread ensures it is already
                            // visible when processFinish tries to dismiss it.
                            pd.show();
                            thread.start();
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE: {
                            break;
                        }
                    }
                }
            };
            Preference update = this.findPreference("button3");
            update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        builder.setCancelable(false);
                        builder.setMessage(R.string.alettextupdate)
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });

            Preference myMap = this.findPreference("button1");
            myMap.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent iProfile = new Intent(mcontext, MapMain.class);
                    iProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iProfile);

                    return true;
                }
            });

            final Preference imei = this.findPreference("imei");
            imei.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        // The identifier stored with the user details is shown first; the device
                        // id is read only when that entry is null.
                        String str = userFunction.getUserDetails().get("imei");
                        if (str == null) {
                            str = userFunction.getDeviceId(mcontext);
                        }
                        builderimei.setCancelable(false);
                        builderimei.setTitle(getString(R.string.titleimei));
                        builderimei.setMessage(str).setNegativeButton("Ok", dialogClickListener).show();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });


            Preference backup = this.findPreference("button4");
            backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // A failure in createbackup is only logged, and the database copy below
                        // still runs.
                        SDcard.getInstance(getActivity()).createbackup();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    new BackupDatabase().execute();

                    return true;
                }
            });
            Preference button2 = this.findPreference("button2");
            button2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // ServerUpdate receives this activity and the category list preference; a
                        // NullPointerException here is swallowed without any message.
                        new ServerUpdate(act, edit).execute();
                    } catch (NullPointerException ex) {
                    }
                    return true;
                }
            });

        }



    }

    @Override
    public void processFinish(JSONObject output) {
        Log.d("Thread", "finish");
        // The isShowing check makes a second call, or a call after the thread already dismissed
        // the spinner, do nothing.
        if (pd.isShowing())
            pd.dismiss();
    }

    /**
     * Copies the app database file to external storage under a unique timestamped name. A failure
     * is logged and the toast says the backup was not saved.
     */
    static class BackupDatabase extends AsyncTask<Void, Void, Void> {
        /**
         * Starts false and becomes true only after a full copy, so every path that skips or fails
         * the copy ends with the failure toast.
         */
        private boolean saved;

        @Override
        protected Void doInBackground(Void... params)  {

            try {
                // The result of mkdirs is ignored; the canWrite check below decides whether a copy
                // is attempted.
                File sd = new File(Constants.dirImg + "/goReport//database/");
                if (!sd.exists()) {
                    sd.mkdirs();
                }
                // If the directory cannot be created or written, nothing is copied.
                if (sd.canWrite()) {
                    String currentDBPath;
                    // We use the standard Android database path for our database.

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        currentDBPath = mcontext.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
                    else
                        currentDBPath = mcontext.getFilesDir().getPath() + mcontext.getPackageName() + "/databases/";

                    // The user's phone and the millisecond time make each backup name distinct, in
                    // the form "db_" + phone + "_" + millis + ".db", so earlier backups are not
                    // overwritten.
                    long tsLong = System.currentTimeMillis();
                    String backupDBPath = "db_" + userFunctions.getUserPhone() + "_" + tsLong
                            + ".db";
                    File currentDB = new File(currentDBPath,
                            "android_api_goreport");
                    File backupDB = new File(sd, backupDBPath);

                    // If the database file does not exist, nothing is written and saved stays
                    // false.
                    if (currentDB.exists()) {
                        // try-with-resources closes both channels even when the transfer throws.
                        try (FileChannel src = new FileInputStream(currentDB)
                                .getChannel();
                             FileChannel dst = new FileOutputStream(backupDB)
                                .getChannel()) {
                            // Copies the whole file in a single transfer starting at offset 0.
                            dst.transferFrom(src, 0, src.size());
                        }
                        // Set only after both channels have closed without an exception.
                        saved = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread after doInBackground finishes, so the toast
            // reflects the final value of saved.
            Toast.makeText(mcontext, saved ? "Se guardo el backup base de datos correctamente!"
                    : "No se pudo guardar el backup de la base de datos", Toast.LENGTH_LONG).show();
        }
    }

}
