/*
 * Sends one form-encoded request and returns the reply parsed as a JSONObject. getJSONFromUrl
 * builds the body from the name/value pairs, writes it on an HttpURLConnection with the given
 * method, reads the whole reply as UTF-8 text and hands it to the JSONObject constructor. Any
 * exception along the way becomes a null result, and the connection is released in every case.
 */
package library;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends form fields to a URL and parses the JSON reply.
 */
public class JSONParser {

    /**
     * Returns the parsed reply, or null when the server cannot be reached or does not answer JSON.
     */
    public JSONObject getJSONFromUrl(String url, String method, List<? extends NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined as name=value with '&' between them, each part URL-encoded, and a
            // null value becomes empty: name "a b" with value null gives "a+b=".
            for (NameValuePair pair : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 15 s to connect and 30 s on a read; a timeout is caught below and
            // yields null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // getInputStream throws on an HTTP error status, so such replies also end as null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            // A reply that is not a single JSON object makes the constructor throw, which returns
            // null.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after both the return and the catch, so the connection is released either way.
            if (conn != null) conn.disconnect();
        }
    }
}
