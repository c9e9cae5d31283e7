/*
 * Posts the form parameters given at construction to the given URL in the background and returns
 * the JSON object that JSONParser parses from the reply. The parser is created in onPreExecute,
 * before doInBackground runs.
 */
package library;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

class retrievedata extends AsyncTask<String, Void, JSONObject> {
	private String loginURL;
	private List<? extends NameValuePair> params;
	private JSONParser jsonParser;

	retrievedata(String loginURL, List<? extends NameValuePair> params) {
		this.loginURL = loginURL;
		this.params = params;
	}

	protected JSONObject doInBackground(String... args) {
		// The varargs passed to execute are ignored.
		return jsonParser.getJSONFromUrl(loginURL, "POST", params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		jsonParser = new JSONParser();

	}

	@Override
	protected void onPostExecute(JSONObject resultString) {
		super.onPostExecute(resultString);
	}
}
