/*
 * Uploads stored tickets in the background while a progress dialog is shown. onPreExecute shows
 * the dialog on the UI thread, doInBackground posts each ticket from getAllTicketProject as one
 * uploadTicket request and counts the replies with success 1, and onPostExecute closes the dialog
 * and shows the sent-of-total text. A ticket that fails to reach the server or is refused is not
 * marked as sent.
 */
package library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.ListPreference;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import obtabex.com.uploadimageOffline.R;

/**
 * Sends every pending ticket (flat 1) to the server and marks each one that the server accepts
 * as sent; the outcome shows in a toast and as the summary of the given preference.
 */
public class ServerUpdate extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private ListPreference preference;
    private ProgressDialog pd;

    public ServerUpdate(Activity activity, ListPreference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(activity);
        // Not cancelable, so the dialog stays up while uploads run and is closed only in
        // onPostExecute.
        pd.setCancelable(false);
        pd.setTitle(R.string.titleProgress);
        pd.setMessage(activity.getString(R.string.messageProgress));
        pd.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        UserFunctions userFunction = UserFunctions.getInstance(activity);
        // The same phone value goes with every request of this run.
        String phone = userFunction.getUserPhone();
        JSONParser parser = new JSONParser();
        ArrayList<ticket> tickets = userFunction.getAllTicketProject();
        int sent = 0;
        // Requests are made one after another on this background thread; with no tickets the loop
        // is skipped and the result reports 0 of 0.
        for (ticket t : tickets) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("tag", Constants.uploadTicket));
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("id", t.getId()));
            params.add(new BasicNameValuePair("ticketid", t.getTicketid()));
            params.add(new BasicNameValuePair("projectid", t.getProjectid()));
            params.add(new BasicNameValuePair("numpregid", t.getNumpregid()));
            params.add(new BasicNameValuePair("antennaid", t.getAnntenaid()));
            params.add(new BasicNameValuePair("sector", t.getSector()));
            params.add(new BasicNameValuePair("beforeafter", t.getBeforeafter()));
            params.add(new BasicNameValuePair("fecha", t.getFecha()));
            params.add(new BasicNameValuePair("fechaimg", t.getFechaimg()));
            params.add(new BasicNameValuePair("name", t.getName()));
            params.add(new BasicNameValuePair("siteid", t.getSiteid()));
            params.add(new BasicNameValuePair("latitud", t.getLat()));
            params.add(new BasicNameValuePair("longitud", t.getLon()));
            // img carries the photo as the Base64 text stored in the ticket, so each request body
            // holds a whole photo.
            params.add(new BasicNameValuePair("img", t.getUri()));
            // Uploads go to loginURL, the same index.php endpoint as login; the tag field names
            // the action.
            JSONObject json = parser.getJSONFromUrl(Constants.loginURL, "POST", params);
            // A null reply and any success other than 1 both leave the ticket unmarked; optInt
            // gives 0 when success is missing.
            if (json != null && json.optInt("success") == 1) {
                // The id text is parsed as a long; a non-numeric id makes Long.valueOf throw a
                // NumberFormatException.
                userFunction.updateImageSend(Long.valueOf(t.getId()));
                sent++;
            }
        }
        // sendResult is filled with sent then total: three accepted out of five gives the
        // arguments 3 and 5.
        return activity.getString(R.string.sendResult, sent, tickets.size());
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed only while still showing, so a dialog already closed is left alone.
        if (pd.isShowing())
            pd.dismiss();
        // The preference may be null, in which case only the toast shows the result.
        if (preference != null)
            preference.setSummary(result);
        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
    }
}
