/*
 * Bridges the app's screens to the local DatabaseHandler and to the server, which is reached
 * through retrievedata requests that post a "tag" parameter plus named fields to
 * Constants.loginURL or Constants.registerURL. One lazily created shared instance is normally
 * used, and every request method writes into the same json and task fields. Many list methods
 * follow one pattern: if AppStatus reports the device online they ask the server, and offline, or
 * when the request yields null, they read a cached JSON copy from the database. getAllQuestions
 * walks the project, option, before/after and question levels, storing each level locally, and
 * then notifies the delegate. Methods that send the device identifier call imei() first to refresh
 * it.
 */
package library;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFunctions {

    /**
     * Result of the most recent request. Every request method resets it to null first, so a failed
     * request returns null rather than an earlier response.
     */
    private JSONObject json;
    /**
     * Shared instance created by the first getInstance overload that runs. That overload decides
     * which constructor is used, so an instance first made by getInstance() keeps a null context.
     */
    private static UserFunctions instance = null;
    /**
     * Holds the request in flight only while a request method runs. Each method clears it in its
     * finally block.
     */
    private retrievedata task = null;
    /**
     * Receiver of the completion signal from getAllQuestions. It is set by the two-argument
     * constructor or replaced by getInstance(Context, AsyncResponse).
     */
    private AsyncResponse delegate = null;
    /**
     * Needed by every database, connectivity and device-id call. Instances built with the
     * no-argument constructor leave it null.
     */
    private Context mcontext;
    /**
     * Identifier sent as the "imei" parameter. imei() fills it from getDeviceId, not from getIMEI.
     */
    private String imei = null;

    /**
     * Leaves mcontext null. An instance made this way can't reach the database or connectivity
     * checks until a context-taking constructor has built the shared instance instead.
     */
    public UserFunctions() {
        json = null;
    }

    public UserFunctions(Context context) {
        mcontext = context;
        json = null;
    }

    public UserFunctions(Context context, AsyncResponse res) {
        mcontext = context;
        json = null;
        delegate = res;
    }

    /**
     * The first caller's context is kept. Later calls with a different context get the existing
     * instance unchanged.
     */
    public static synchronized UserFunctions getInstance(Context context)
    {
        if (null == instance)
            instance = new UserFunctions(context);
        return instance;
    }

    /**
     * The delegate is stored also when another getInstance overload created the instance first,
     * so getAllQuestions reports to the latest caller's delegate.
     */
    public static synchronized UserFunctions getInstance(Context context, AsyncResponse res)
    {
        if (null == instance)
            instance = new UserFunctions(context, res);
        else
            instance.delegate = res;
        return instance;
    }

    /**
     * Returns the existing instance with whatever context it already has. It only creates a
     * context-less one when no instance exists yet.
     */
    public static synchronized UserFunctions getInstance()
    {
        if (null == instance)
            instance = new UserFunctions();
        return instance;
    }

    /**
     * Chooses the telephony call by API level: getImei on Android O (API 26) and above,
     * getDeviceId below it.
     */
    private String getIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = manager.getImei();
        } else {
            imei = manager.getDeviceId();
        }
        return imei;
    }

    /**
     * Static, so callers need no instance. On API 29 (Q) and above it reads ANDROID_ID from
     * settings. Below that it prefers the telephony device id and falls back to ANDROID_ID when
     * the telephony value is null.
     */
    public static String getDeviceId(Context context){
        String deviceId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }else{
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(manager.getDeviceId()!= null){
                deviceId = manager.getDeviceId();
            }else{
                deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    /**
     * Refreshes the imei field from the current context just before a request sends it. loginUser,
     * registerUser and listProjects each call it first.
     */
    public void imei() {
        imei = getDeviceId(mcontext);
    }

    /**
     * Unlike the wrappers further down that close the handler, these read-through methods return
     * the handler's result without closing it.
     */
    public List<ItemDetail> getAllTicketProject(String projectid, String numpregid){
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getAllTicketProject(projectid, numpregid);
    }

    ArrayList<ticket> getAllTicketProject(){
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getAllTicketProject();
    }

    public ArrayList<ticket> getAllTicketBackupProject(){
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getAllTicketBackupProject();
    }

    /**
     * Deletes tickets matched by the given timestamp, then closes the shared handler.
     */
    void deleteTicketAll(Long datetime){
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);

        db.deleteTicketAll(datetime);

        db.close();
    }

    /**
     * Turns the server's {"list":[...]} shape into Items, and every record must carry "autoid" and
     * "nameproject". For example,
     * {"list":[{"autoid":"7","nameproject":"P","class":"ListOptionActivity"}]} gives one
     * Item("7","P","","ListOptionActivity"). A missing "list" or missing field raises
     * JSONException, and a null json raises NullPointerException on the first call.
     */
    private ArrayList<Item> convertJSONObjectToArray (JSONObject json){
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONArray jsonArr = json.getJSONArray("list");
            for (int i = 0; i < jsonArr.length(); ++i) {

                JSONObject rec = jsonArr.getJSONObject(i);
                String autoid = rec.getString("autoid");
                String title = rec.getString("nameproject");
                // "class" takes precedence over "count". A record with both yields a four-argument
                // Item with an empty count.
                if (rec.has("class")){
                    String clase = rec.getString("class");
                    items.add(new Item(autoid, title, "", clase));
                }else{
                    if(rec.has("count")){
                        String count = rec.getString("count");
                        items.add(new Item(autoid, title, count));
                    }else{
                        items.add(new Item(autoid, title, ""));
                    }
                }

            }
        } catch (JSONException e) {
            // Records parsed before the failure stay in the list, and this placeholder with id "0"
            // is appended after them. A response whose very first record is bad yields only the
            // placeholder.
            items.add(new Item("0", "Please, contact your app manager.", ""));
        }catch (NullPointerException e){
            // A null json gives an empty list here, not the placeholder.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Runs every request in sequence. For an "ListOptionActivityREA" project with 2 options, each
     * having 3 before/after entries, it makes 1 option request, 2 before/after requests and 6
     * question requests. Records whose class matches neither case, including those stored with an
     * empty class, are skipped. Any exception escapes before the delegate is notified.
     */
    public boolean getAllQuestions() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        // listProjects already falls back to the cached project JSON, so offline this rewrites the
        // stored list from the cache.
        ArrayList<Item> projectArrayList = convertJSONObjectToArray(listProjects());
        db.addListProjects(projectArrayList);
        for (Item item : projectArrayList)
            switch (item.getClasses()){
                case "ListOptionActivity":
                    // The project's title is the key under which its options are both fetched and
                    // stored.
                    ArrayList<Item> options  = convertJSONObjectToArray(listOptionProjects(item.getTitle()));
                    db.addListProjectsOption(options, item.getTitle());
                    break;
                case "ListOptionActivityREA":

                    // REA projects fetch their options with the REAOp tag. The local fallback
                    // reads the same getListOptionProjectJSON cache that listOptionProjects uses.
                    ArrayList<Item> option  = convertJSONObjectToArray(listOptionProjectsREAOp(item.getTitle()));
                    db.addListProjectsOption(option, item.getTitle());
                    for (Item o : option){
                        // Each option's before/after list is fetched with the project title as uid
                        // and the option title as code, and stored under the same pair.
                        ArrayList<Item> beforeAfter  = convertJSONObjectToArray(listBeforeAfterREA(item.getTitle(), o.getTitle()));
                        db.addListBeforeAfterREA(beforeAfter, item.getTitle(), o.getTitle());
                        for(Item c : beforeAfter){
                            // The argument order is deliberate. listOptionProjectsREA takes (code,
                            // procLoza, codeproc), so the before/after title goes as code, the
                            // option title as procLoza, and the project title as codeproc.
                            ArrayList<Item> questions  = convertJSONObjectToArray(listOptionProjectsREA(c.getTitle(), o.getTitle(), item.getTitle()));
                            // Questions are stored under (project, before/after title, option
                            // title). getListOptionActivityPreg reads them back with that order.
                            db.addListOptionActivityPreg(questions, item.getTitle(), c.getTitle(), o.getTitle());
                        }
                    }
                    break;
            }

        // The handler is closed before the delegate runs, so the listener sees data that has
        // already been written.
        db.close();

        // The empty JSONObject carries no data and only signals completion. The method returns
        // true whenever it reaches this point.
        delegate.processFinish(new JSONObject());

        return true;
    }

    /**
     * This wrapper and the ones after it up to addListProjects share one pattern: get the shared
     * handler, delegate the call, close the handler, then return the value.
     */
    public String getNewTicket(String code) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        String ticket = db.getNewTicket(code);
        db.close();
        return ticket;
    }

    public void addTicketActual(String autoid, String sitecode, String sitename, String tecnology) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addTicketActual(autoid, sitecode, sitename, tecnology);
        db.close();
    }

    /**
     * Returns the handler's count of tickets for this code and site.
     */
    public int getTicketSite(String code, String siteid) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        int count = db.getTicketSite(code, siteid);
        db.close();
        return count;
    }

    public void updateFlatTicket(String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.updateFlatTicket(id);
        db.close();
    }

    public ArrayList<Item> getListProject() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        ArrayList<Item> projects = db.getListProject();
        db.close();
        return projects;
    }

    public void addListProjects(ArrayList<Item> projectArrayList) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addListProjects(projectArrayList);
        db.close();
    }


    /**
     * loginUser()
     * ======================================================================
     * Funcion que inicia la sesion del usuario en el servidor
     *
     * return JSONObject
     * ======================================================================
     */
    public JSONObject loginUser(String phone, String password, String regId) {
        // Sent in this order: tag, email, password, regId, imei.
        List<BasicNameValuePair> params = new ArrayList<>();

        imei();
        final String tag = Constants.login_tag;
        // Cleared so a failed request can't return the previous method's response.
        json = null;

        params.add(new BasicNameValuePair("tag", tag));
        // The server's "email" field receives the phone argument.
        params.add(new BasicNameValuePair("email", phone));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("regId", regId));
        params.add(new BasicNameValuePair("imei", imei));

        try {

            // Login posts to loginURL, while registration posts to registerURL.
            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            // Blocks until the background request completes. On any failure json stays null and
            // the exception is logged.
            json = task.get();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so task is null again once the method returns.
            task = null;
        }
        return json;
    }

    /**
     * Online, the server's reply is returned, or null if the request fails. Offline, no request is
     * made and the method returns {"list":"not found!"}, so callers can tell offline from failure
     * by a non-null object with a string "list".
     */
    public JSONObject registerUser(String name, String email, String phone, String password, String regId) {
        imei();
        final String tag = Constants.register_tag;
        json = null;
        AppStatus appStatus = AppStatus.getInstance(mcontext);
        if(appStatus.isOnline()){
            List<BasicNameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("tag", tag));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("regId", regId));
            params.add(new BasicNameValuePair("imei", imei));

            try {
                task = new retrievedata(Constants.registerURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // put returns the same object, so json becomes the one-entry object.
                json = jsonObject.put("list", "not found!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return json;
    }



    /**
     * Counts as logged in when the handler reports at least one row, so a count of 0 returns
     * false.
     */
    public boolean isUserLoggedIn() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        int count = db.getRowCount();
        db.close();
        return count > 0;
    }

    /**
     * Local cleanup only. No request tells the server about the logout.
     */
    public void logoutUser() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.resetTablesLogout();
        db.close();
    }

    public HashMap<String, String> getUserDetails() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        HashMap<String, String> user = db.getUserDetails();
        db.close();
        return user;
    }

    public HashMap<String, String> getOPTDetails() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        HashMap<String, String> opt = db.getOPTDetails();
        db.close();
        return opt;
    }

    public String getTicketSiteActual(String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        String idSite = db.getTicketSiteActual(id);
        db.close();
        return idSite;
    }

    public String getTicketSiteNameActual(String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        String sitename = db.getTicketSiteNameActual(id);
        db.close();
        return sitename;
    }

    public String getTicketProjectNameActual(String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        String projectname = db.getTicketProjectNameActual(id);
        db.close();
        return projectname;
    }

    public String getCuadrillaNameActual() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        String name = db.getCuadrillaNameActual();
        db.close();
        return name;
    }


    /**
     * Reads "phone" from the stored user details. If the details lack it, the value is null and is
     * sent as such by the methods that use it as "uid".
     */
    public String getUserPhone(){
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        HashMap<String, String> user = db.getUserDetails();
        db.close();
        return user.get("phone");
    }

    /**
     * Has no connectivity check and no cached fallback, so offline or on failure it returns null.
     */
    public JSONObject listOptionsSectors(){
        json = null;
        List<BasicNameValuePair> params = new ArrayList<>();

        final String tag = Constants.listOptionsSectors;
        params.add(new BasicNameValuePair("tag", tag));
        params.add(new BasicNameValuePair("uid", getUserPhone()));

        try {
            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            json = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            task = null;
        }

        return json;
    }

    /**
     * Returns server data when available and otherwise the stored project JSON, whatever that
     * cache holds.
     */
    public JSONObject listProjects() {
        imei();
        json = null;
        DatabaseHandler db;
        AppStatus appStatus = AppStatus.getInstance(mcontext);
        // The connectivity check decides only whether a request is attempted. The null check below
        // covers a request that fails while online.
        if(appStatus.isOnline()){
            List<BasicNameValuePair> params = new ArrayList<>();
            final String tag = Constants.listProjects;
            params.add(new BasicNameValuePair("tag", tag));
            params.add(new BasicNameValuePair("imei", imei));
            try {
                task = new retrievedata(Constants.loginURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            db = DatabaseHandler.getInstance(mcontext);
            json = db.getListProjectJSON();
            db.close();
        }

        // Offline, the cache was already read above, so a null cached value is read a second time
        // here.
        if (json == null){
            db = DatabaseHandler.getInstance(mcontext);
            json = db.getListProjectJSON();
            db.close();
        }
        return json;
    }



    /**
     * The handler stays open through the request and is closed only after it, because opt was read
     * from it first.
     */
    public JSONObject listSectorNumbers() {
        json = null;

        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        HashMap<String, String> opt = db.getOPTDetails();

        List<BasicNameValuePair> params = new ArrayList<>();

        final String tag = Constants.listSectorNumbers;

        params.add(new BasicNameValuePair("tag", tag));
        params.add(new BasicNameValuePair("uid", getUserPhone()));
        // The stored "sector" value is sent under the "password" key.
        params.add(new BasicNameValuePair("password", opt.get("sector")));

        try {

            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            json = task.get();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            task = null;
        }
        db.close();
        return json;
    }

    public JSONObject listTecnology() {
        json = null;

        List<BasicNameValuePair> params = new ArrayList<>();

        final String tag = Constants.listTecnology;

        params.add(new BasicNameValuePair("tag", tag));

        try {

            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            json = task.get();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            task = null;
        }
        return json;
    }

    /**
     * The handler is closed before the request because the phone and "beforeafter" values are
     * already copied into params.
     */
    public JSONObject listQuestions(String code) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        HashMap<String, String> user = db.getUserDetails();
        HashMap<String, String> opt = db.getOPTDetails();
        json = null;

        List<BasicNameValuePair> params = new ArrayList<>();

        final String tag = Constants.listQuestions;

        params.add(new BasicNameValuePair("tag", tag));
        params.add(new BasicNameValuePair("uid", code));
        params.add(new BasicNameValuePair("phone", user.get("phone")));
        // "antdes" carries the stored "beforeafter" option.
        params.add(new BasicNameValuePair("antdes", opt.get("beforeafter")));
        db.close();
        try {

            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            json = task.get();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            task = null;
        }
        return json;
    }

    /**
     * Sends only the tag. There is no offline fallback, so failure returns null.
     */
    public JSONObject listBeforeAfter() {
        json = null;

        List<BasicNameValuePair> params = new ArrayList<>();

        final String tag = Constants.listBeforeAfter;

        params.add(new BasicNameValuePair("tag", tag));

        try {

            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            json = task.get();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            task = null;
        }
        return json;
    }

    /**
     * Same online/cache pattern as listProjects, keyed by the uid and code pair. getAllQuestions
     * passes the project title as uid and the option title as code.
     */
    public JSONObject listBeforeAfterREA(String uid, String code) {
        json = null;
        AppStatus appStatus = AppStatus.getInstance(mcontext);
        if(appStatus.isOnline()){
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            final String tag = Constants.listBeforeAfterREA;

            params.add(new BasicNameValuePair("tag", tag));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("code", code));

            try {

                task = new retrievedata(Constants.loginURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
            json = db.getListBeforeAfterREAJSON(uid, code);
            db.close();
        }
        // Also re-reads the cache when the offline read itself returned null.
        if(json == null){
            DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
            json = db.getListBeforeAfterREAJSON(uid, code);
            db.close();
        }

        return json;
    }
    
    /**
     * Sends only the tag and has no cached fallback.
     */
    public JSONObject listOptionTickets() {
        json = null;

        List<BasicNameValuePair> params = new ArrayList<>();

        final String tag = Constants.listOpionsTickets;

        params.add(new BasicNameValuePair("tag", tag));

        try {

            task = new retrievedata(Constants.loginURL, params);
            task.execute();
            json = task.get();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            task = null;
        }
        return json;
    }

    /**
     * Online, it queries the server with the user's phone. Offline, or when the request yields
     * null, it reads the stored questions. The local lookup takes the arguments in (codeproc, code,
     * procLoza) order.
     */
    public JSONObject listOptionProjectsREA(String code, String procLoza, String codeproc) {
        // Fetched before the branch because both the request path, for user details, and the
        // offline path use it.
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        json = null;
        AppStatus appStatus = AppStatus.getInstance(mcontext);
        if(appStatus.isOnline()){

            HashMap<String, String> user = db.getUserDetails();

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // If building params throws, for example when the user details are null, the error is
            // logged and the request is still posted with the parameters added so far.
            try {

                final String tag = Constants.listOptionProjectsREA;


                params.add(new BasicNameValuePair("tag", tag));
                params.add(new BasicNameValuePair("phone", user.get("phone")));
                params.add(new BasicNameValuePair("code", code));
                params.add(new BasicNameValuePair("procLoza", procLoza));
                params.add(new BasicNameValuePair("codeproc", codeproc));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                task = new retrievedata(Constants.loginURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            // The local lookup order is (codeproc, code, procLoza), unlike the request's (code,
            // procLoza, codeproc).
            json = db.getListOptionActivityPregJson(codeproc, code, procLoza);
        }
        db.close();
        // Covers a failed online request as well as an empty offline read.
        if(json == null){
            json = db.getListOptionActivityPregJson(codeproc, code, procLoza);
            db.close();
        }
        return json;
    }

    /**
     * Unlike the other online/offline methods, there is no second cache read, so a failed online
     * request returns null.
     */
    public JSONObject listSiteToday() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);

        AppStatus appStatus = AppStatus.getInstance(mcontext);
        json = null;
        if(appStatus.isOnline()){

            HashMap<String, String> user = db.getUserDetails();

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            final String tag = Constants.listSiteToday;

            params.add(new BasicNameValuePair("tag", tag));
            // The stored "uid" goes as "uids", next to the phone.
            params.add(new BasicNameValuePair("uids", user.get("uid")));
            params.add(new BasicNameValuePair("phone", user.get("phone")));
            try {

                task = new retrievedata(Constants.loginURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            json = db.getListSiteJSON();
        }
        db.close();
        return json;
    }

    /**
     * Sends the same parameters as listOptionProjects under a different tag. json is reset only on
     * the online path, but the offline path overwrites it directly.
     */
    public JSONObject listOptionProjectsREAOp(String uid) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        AppStatus appStatus = AppStatus.getInstance(mcontext);

        if(appStatus.isOnline()){

            HashMap<String, String> user = db.getUserDetails();
            json = null;

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            final String tag = Constants.listOptionProjectsREAOp;

            params.add(new BasicNameValuePair("tag", tag));
            params.add(new BasicNameValuePair("uids", user.get("uid")));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("phone", user.get("phone")));
            try {

                task = new retrievedata(Constants.loginURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            json = db.getListOptionProjectJSON(uid);
        }
        db.close();
        // Falls back to the same per-uid option cache that listOptionProjects reads.
        if(json == null){
            json = db.getListOptionProjectJSON(uid);
            db.close();
        }
        return json;
    }

    /**
     * Online, it sends the stored user id as "uids", the project key as "uid", and the phone.
     * Offline, or when the reply is null, it returns the cached option JSON for that uid.
     */
    public JSONObject listOptionProjects(String uid) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        AppStatus appStatus = AppStatus.getInstance(mcontext);

        if(appStatus.isOnline()){

            HashMap<String, String> user = db.getUserDetails();
            json = null;

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            final String tag = Constants.listOptionProjects;

            params.add(new BasicNameValuePair("tag", tag));
            params.add(new BasicNameValuePair("uids", user.get("uid")));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("phone", user.get("phone")));
            try {

                task = new retrievedata(Constants.loginURL, params);
                task.execute();
                json = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task = null;
            }
        } else {
            json = db.getListOptionProjectJSON(uid);
        }
        db.close();
        if(json == null){
            json = db.getListOptionProjectJSON(uid);
            db.close();
        }
        return json;
    }

    /**
     * From here down, the wrappers leave the shared handler open after delegating.
     */
    public String getProject(String project) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getProject(project);
    }

    /**
     * Returns the handler's Cursor as-is, so reading and closing it is left to the caller.
     */
    public Cursor getallUri() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        // The handler is passed to its own method as the database argument, as in getallUriList
        // and deleteUri.
        return db.getallUri(db);
    }

    public ArrayList<imgtemp> getallUriList() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getallUriList(db);
    }

    public void deleteUri(long id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.deleteUri(id, db);
    }

    /**
     * Stores both the raw bytes and their Base64 text in one call.
     */
    public void insertUri(byte [] pic, String base64) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.insertUri(pic, base64);
    }

    /**
     * Forwards all ticket fields unchanged, in the same order, plus the handler itself as the last
     * argument.
     */
    public void addTicket(HashMap<String, String> details, String projectid, String numpregid, String antenna, String sector, String beforeafter, String uri, String description, String siteid, String latitude, String longitude) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addTicket(details, projectid, numpregid, antenna, sector, beforeafter, uri, description, siteid, latitude, longitude, db);
    }

    /**
     * Returns the stored details of the ticket with this id, as a map.
     */
    public HashMap<String, String> getTicketActualDetails(String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);

        return db.getTicketActualDetails(id);
    }

    /**
     * Options are read back by the same id that getAllQuestions used as the project title when
     * storing them.
     */
    public ArrayList<Item> getListProjectOption(String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getListProjectOption(id);
    }

    public void addListProjectsOption(ArrayList<Item>items, String id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addListProjectsOption(items, id);
    }

    /**
     * Reads the before/after entries stored for the pair (id, uid), the same pair
     * listBeforeAfterREA falls back to.
     */
    public ArrayList<Item> getListBeforeAfterREA(String id, String uid) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getListBeforeAfterREA(id, uid);
    }

    public void addListBeforeAfterREA(ArrayList<Item> item, String id, String uid) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addListBeforeAfterREA(item, id, uid);
    }

    public String[] getImageTicketProject(String projectid, String numpregid) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getImageTicketProject(projectid, numpregid);
    }

    /**
     * Returns the handler's Boolean result for the update without changing it, as does
     * updateNumAnt.
     */
    public Boolean updateBeforeAfter(long id, String value) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.updateBeforeAfter(id, value);
    }

    public Boolean updateNumAnt(long id, String value) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.updateNumAnt(id, value);
    }

    /**
     * Stores today's site list, which listSiteToday's offline path reads back as JSON.
     */
    public void addSiteToday(ArrayList<Item> projectArrayList) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addSiteToday(projectArrayList);
    }

    public ArrayList<Item> getListSite() {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getListSite();
    }

    public void updatePreg(long id, String value) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.updatePreg(id, value);
    }

    public int getRowCountpreg(String project, String loza) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        // return row count
        return db.getRowCountpreg(project, loza);
    }

    /**
     * The parameters arrive as (uid, name, email, ...) but are forwarded as (name, email, uid,
     * ...), which is the order the handler's addUser takes here.
     */
    public void addUser(String uid, String name, String email, String phone, String created_at, String imei) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addUser(name, email, uid, phone, created_at, imei);
    }

    /**
     * Single-key overload. The two-key version filters by question id as well.
     */
    public List<ItemDetail> getAllTicketProject(String projectid){
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getAllTicketProject(projectid);
    }

    /**
     * Key order is (project, code, proc). getAllQuestions fills it with the project title, the
     * before/after title and the option title.
     */
    public void addListOptionActivityPreg(ArrayList<Item> items, String projectid, String code, String proc) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.addListOptionActivityPreg(items, projectid, code, proc);
    }

    /**
     * Reads with the same (project, code, proc) order used when storing.
     */
    public ArrayList<Item> getListOptionActivityPreg(String projectid, String code, String proc) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        return db.getListOptionActivityPreg(projectid, code, proc);
    }

    /**
     * Passes the image record id to the handler, which updates its send state.
     */
    public void updateImageSend(Long id) {
        DatabaseHandler db = DatabaseHandler.getInstance(mcontext);
        db.updateImageSend(id);
    }
}
