/*
 * Keeps the app's local SQLite data behind one shared SQLiteOpenHelper: the signed-in user, the
 * day's sites, project and option lists downloaded as Item lists, the current ticket of each
 * project, captured ticket rows and queued image rows. The list writers replace the rows under one
 * key set (all rows, a project, or project plus code plus proc) and then insert the new Items. The
 * list readers map cursors back to Item lists, or to a JSON object holding a "list" array, through
 * shared converters. Ticket ids come from getNewTicket and are recorded in ticketActual by
 * addTicketActual. Later queries find the current ticket by joining ticketActual to site rows
 * whose estado is 1. Several readers pick columns by position, so they depend on the column order
 * written in onCreate.
 */
package library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper subclass, onCreate runs the first time the database file is opened, and
 * onUpgrade runs when DATABASE_VERSION is raised above the version stored in the file.
 */
class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. Raising it makes onUpgrade drop and recreate every table, so all
     * local rows are lost on that upgrade.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String DATABASE_NAME = "android_api_goreport";
    private static final String TABLE_USER = "login";
    private static final String TABLE_SITE = "site";
    private static final String TABLE_LIST_PROJECT = "list_project";
    private static final String TABLE_LIST_PROJECT_OP = "list_project_op";
    private static final String TABLE_BEFOREAFTER_REA = "beforeafterrea";
    private static final String TABLE_OPTIONACTIVITYPREG = "optionactivitypreg";
    private static final String TABLE_SEARCH = "search";
    private static final String TABLE_OPT = "opt";
    private static final String TABLE_REA = "rea";
    private static final String TABLE_IMG = "URI_TABLE";
    /**
     * Several constants share a column name. KEY_ID, KEY_ID_SEARCH and KEY_ID_TICKET are all "id".
     * KEY_NAME and KEY_NAME_SITE are "name". KEY_NUM_REA and KEY_NUMPREGID are "numpregid".
     * KEY_IMEI and KEY_IMEI_SEARCH are "imei". Either constant of a pair therefore names the same
     * column in a query.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_CODE = "code";
    private static final String kEY_PRIMARY_ID = "_id";
    private static final String KEY_ID_SEARCH = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NAME_SITE = "name";
    private static final String KEY_COUNT_OPTION = "count";
    private static final String KEY_ANTENNA_ID = "antennaid";
    private static final String KEY_BEFOREAFTER = "beforeafter";
    private static final String KEY_SITEID = "siteid";
    private static final String KEY_IMEI_SEARCH = "imei";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_ID = "uid";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_NUM_REA = "numpregid";
    private static final String KEY_NUM_ANT = "num_ant";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_FLAT_CURRENT = "flat";
    private static final String KEY_CUADRILLA_CURRENT = "cuadrilla";
    private static final String KEY_SECTOR = "sector";
    private static final String KEY_ESTADO = "estado";
    /**
     * Names the _uri column of two tables: the ticket table, where addTicket stores a uri string,
     * and URI_TABLE, where insertUri stores the image bytes.
     */
    private static final String KEY_TICKET = "_uri";
    private static final String KEY_IMG = "img_base64";
    private static final String KEY_ID_TICKET = "id";
    private static final String KEY_DATE = "fecha";
    private static final String KEY_DATE_IMG = "fechaimg";
    private static final String KEY_LATI = "latitud";
    private static final String KEY_LONG = "longitud";
    private static final String KEY_PREG = "preg";
    private static final String KEY_PROJECTID = "projectid";
    private static final String KEY_NUMPREGID = "numpregid";
    /**
     * This is a table name rather than a column: the per-project current-ticket table that
     * addTicketActual fills and the join queries read.
     */
    private static final String KEY_TABLE_TICKET_ACTUAL = "ticketActual";
    private static final String KEY_NUM = "num";
    private static final String KEY_CODEPROC = "codeproc";

    /**
     * Set once by getInstance and then handed to every caller of it.
     */
    private static DatabaseHandler instance = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two helpers. The helper keeps the context from the first call, and later calls ignore
     * theirs.
     */
    static synchronized  DatabaseHandler getInstance(Context context){
        if (instance == null)
            instance = new DatabaseHandler(context);
        return instance;
    }

    /**
     * Package-visible, so code in this package can still build its own helper beside the shared
     * instance. addTicket, getallUri, getallUriList and deleteUri take a DatabaseHandler argument
     * and open the database through it.
     */
    DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positions getUserDetails reads: 0 id, 1 name, 2 email, 3
        // uid, 4 phone, 5 created-at, 6 imei. UNIQUE on email and on phone makes addUser's insert
        // fail for a repeated value.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_NAME + " TEXT, "
                + KEY_EMAIL + " TEXT UNIQUE, " + KEY_USER_ID + " TEXT, "
                + KEY_PHONE + " TEXT UNIQUE, " + Constants.KEY_CREATED_AT + " TEXT, "
                + KEY_IMEI  + " VARCHAR(15) )";
        db.execSQL(CREATE_USER_TABLE);
        String CREATE_SEARCH_TABLE = "CREATE TABLE " + TABLE_SEARCH + "("
                + KEY_ID_SEARCH + " INTEGER PRIMARY KEY, "
                + KEY_IMEI_SEARCH+ " TEXT UNIQUE )";
        db.execSQL(CREATE_SEARCH_TABLE);
        // getCuadrillaNameActual reads by position, and index 6 is cuadrilla. numpregid holds the
        // site's id, which ticketActual.siteid joins to. estado is NOT NULL, so addSiteToday
        // cannot insert a site Item whose count is null.
        String CREATE_SECTOR_TABLE = "CREATE TABLE " + TABLE_SITE + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NUM_REA + " INTEGER, "
                + KEY_NAME_SITE + " TEXT, "+ KEY_ESTADO + " VARCHAR(2) NOT NULL, "
                + KEY_FLAT_CURRENT + " VARCHAR(1) , "
                + KEY_IMEI + " VARCHAR(10) , "
                + KEY_CUADRILLA_CURRENT + " TEXT" + " )";
        db.execSQL(CREATE_SECTOR_TABLE);
        // getOPTDetails reads these positions. sector is UNIQUE, so addSector cannot add a second
        // row with the same sector text.
        String CREATE_OPT_TABLE = "CREATE TABLE " + TABLE_OPT + "("
                + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_SECTOR + " TEXT UNIQUE, "
                + KEY_NUM + " TEXT, " + KEY_NUM_ANT + " TEXT,"
                + KEY_BEFOREAFTER + " TEXT, " + KEY_PREG+" TEXT )";
        db.execSQL(CREATE_OPT_TABLE);
        String CREATE_REA_TABLE = "CREATE TABLE " + TABLE_REA + "("
                + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_PREG+" TEXT, " + KEY_BEFOREAFTER + "TEXT )";
        db.execSQL(CREATE_REA_TABLE);
        // Image queue. _id grows with each insert, and getallUri and getallUriList order by it
        // descending so the newest image comes first. _uri is NOT NULL, so insertUri needs image
        // bytes.
        String CREATE_IMAGE_TABLE = "CREATE TABLE " + TABLE_IMG + "("
                + kEY_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_IMG + " TEXT, " + KEY_TICKET + " TEXT NOT NULL )";
        db.execSQL(CREATE_IMAGE_TABLE);

        // Captured ticket rows. SQLite fills fechaimg at insert time. flat starts at 1 unless it
        // is set; getAllTicketProject() selects that value and updateImageSend changes it to 0.
        String CREATE_TICKET_TABLE = "CREATE TABLE ticket(" + KEY_ID_TICKET
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ticketid VARCHAR(10) NOT NULL, "
                + KEY_PROJECTID + " INT , "
                + KEY_NUMPREGID + " INT , "
                + KEY_ANTENNA_ID + " INT , "
                + KEY_SECTOR + " INT , "
                + KEY_BEFOREAFTER + " INT , "
                + KEY_DATE + " DATE , "
                + KEY_NAME + " TEXT , "
                + KEY_SITEID + " VARCHAR(4) , "
                + KEY_TICKET + " TEXT NOT NULL, "
                + KEY_LATI + " TEXT , "
                + KEY_LONG + " TEXT , "
                + KEY_DATE_IMG + " DATE DEFAULT CURRENT_TIMESTAMP , "
                + KEY_FLAT_CURRENT + " VARCHAR(1) DEFAULT 1 "+" )";
        db.execSQL(CREATE_TICKET_TABLE);

        // Holds one row per project for its current ticket. Other methods read columns by index: 1
        // projectid, 2 fecha, 3 num, 4 ticketid, 5 name, 6 flat, 7 siteid. fecha holds the
        // MM/dd/yyyy text from getDateTimeTicket and is matched by equality, so writes and reads
        // must use that same format.
        String CREATE_TICKETCURRENT_TABLE = "CREATE TABLE "+ KEY_TABLE_TICKET_ACTUAL+"("  + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PROJECTID + " INT , "
                + KEY_DATE + " TEXT , "
                + KEY_NUM + " INT , "
                + "ticketid VARCHAR(10) NOT NULL , "
                + KEY_NAME + " TEXT , "
                + KEY_FLAT_CURRENT + " VARCHAR(1) , "
                + KEY_SITEID + " INTEGER " + " )";
        db.execSQL(CREATE_TICKETCURRENT_TABLE);

        // numpregid holds the project id; getProject and getAllTicketBackupProject match on it.
        // class is carried into Item classes. Index 3 is name, which getTicketProjectNameActual
        // reads by position.
        String CREATE_LIST_PROJECT_TABLE = "CREATE TABLE "+TABLE_LIST_PROJECT+"("  + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "numpregid" + " VARCHAR(4) NOT NULL, "
                + "class" + " TEXT, "
                + KEY_NAME + " TEXT " + " )";
        db.execSQL(CREATE_LIST_PROJECT_TABLE);

        // Option rows are grouped by projectid. addListProjectsOption replaces one project's group
        // at a time, and getListProjectOption reads it back with its count column.
        String CREATE_LIST_PROJECT_OP_TABLE = "CREATE TABLE "+TABLE_LIST_PROJECT_OP+"("  + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +KEY_PROJECTID + " VARCHAR(3) not null, "
                + "numpregid" + " VARCHAR(4) NOT NULL, "
                + KEY_NAME + " TEXT, "
                + "count" + " VARCHAR(3) " + " )";
        db.execSQL(CREATE_LIST_PROJECT_OP_TABLE);

        // Rows are grouped by projectid plus code. addListBeforeAfterREA replaces one group at a
        // time, and getListBeforeAfterREA reads one group.
        String BEFOREAFTER_REA_TABLE = "CREATE TABLE "+TABLE_BEFOREAFTER_REA+"("  + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PROJECTID + " VARCHAR(3) not null, "
                + KEY_NUM_REA + " VARCHAR(4) NOT NULL, "
                + KEY_CODE + " VARCHAR(4) NOT NULL, "
                + KEY_NAME + " TEXT " + " )";
        db.execSQL(BEFOREAFTER_REA_TABLE);

        // This local variable has the same name as the table constant. Inside onCreate it holds
        // the SQL text, while the other methods keep using the field. Rows are grouped by
        // projectid, code and codeproc.
        String TABLE_OPTIONACTIVITYPREG = "CREATE TABLE "+"optionactivitypreg"+"("  + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PROJECTID + " VARCHAR(3) not null, "
                + KEY_NUM_REA + " VARCHAR(4) NOT NULL, "
                + KEY_CODE + " VARCHAR(4) NOT NULL, "
                + KEY_CODEPROC + " VARCHAR(4) NOT NULL, "
                + KEY_NAME + " TEXT, "
                + KEY_COUNT_OPTION + " VARCHAR(3) " + " )";
        db.execSQL(TABLE_OPTIONACTIVITYPREG);

    }


    /**
     * Drops every table that onCreate makes and builds them again. Any version change therefore
     * discards all stored users, tickets and queued images instead of carrying them over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("onUpgrade", "update");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMG);
        db.execSQL("DROP TABLE IF EXISTS ticket");
        db.execSQL("DROP TABLE IF EXISTS "+KEY_TABLE_TICKET_ACTUAL);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SITE);
        db.execSQL("DROP TABLE IF EXISTS rea");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LIST_PROJECT);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LIST_PROJECT_OP);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_BEFOREAFTER_REA);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_OPTIONACTIVITYPREG);
        onCreate(db);
    }

    /**
     * Returns the class of the first list_project row whose numpregid equals id. It returns an
     * empty string when no row matches, and it leaves the database open for later calls.
     */
    String getProject(String id){
        String projectClass = "";
        String selectQuery = "SELECT class FROM list_project where numpregid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if(cursor.getCount()> 0){
            if ( cursor.moveToFirst() ) {
                projectClass = cursor.getString(0);
            }
        }
        cursor.close();
        return projectClass;
    }

    /**
     * Reads all project rows as Items through ConvertCursortoArray. Because the third column is
     * class, each Item gets title from numpregid, description from name, classes from class and an
     * empty count. Closing the database here means the next call on this helper reopens it.
     */
    ArrayList<Item> getListProject(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LIST_PROJECT, new String[] {
                "numpregid", KEY_NAME, "class" }, null, null, null, null, null);
        ArrayList<Item> projects = ConvertCursortoArray(cursor);

        cursor.close();
        db.close();
        return projects;
    }

    /**
     * Runs the same query as getListProject. Each row becomes a JSON object with autoid,
     * nameproject, class and an empty count, placed in a "list" array.
     */
    JSONObject getListProjectJSON(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LIST_PROJECT, new String[] {
                "numpregid", KEY_NAME, "class" }, null, null, null, null, null);
        JSONObject json = ConvertCursortoJSONObject(cursor);
        cursor.close();
        db.close();
        return json;
    }

    /**
     * Used for site cursors. It works like ConvertCursortoJSONObject, but the name goes under
     * "namesitio", and for the site layout it also copies the imei, flat and cuadrilla columns.
     * Any exception ends the loop and is swallowed, so the array keeps only the rows built before
     * it.
     */
    private JSONObject ConvertCursortoJSONObjectList(Cursor cursor) {
        JSONArray array = new JSONArray();
        JSONObject projectItem;

        if(cursor != null) {
            try{
                if (cursor.moveToFirst()){
                    do {
                        projectItem = new JSONObject();
                        projectItem.put("autoid", cursor.getString(cursor.getColumnIndexOrThrow("numpregid")));
                        projectItem.put("namesitio", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        // The third column's name decides the row shape: estado means a site
                        // cursor, class means a project cursor, and anything else is read as a
                        // count column. Reading indexes 3 and 4 assumes the six-column site layout
                        // that getListSiteJSON queries. With fewer columns the lookup throws and
                        // ends the loop.
                        if(cursor.getColumnNames().length > 2){
                            switch (cursor.getColumnNames()[2]){
                                case "estado":
                                    projectItem.put("estado",  cursor.getString(cursor.getColumnIndexOrThrow("estado")));
                                    if(cursor.getColumnNames()[3].equals(KEY_IMEI)){
                                        projectItem.put("vehiculoimei",  cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMEI)));
                                    }
                                    if(cursor.getColumnNames()[4].equals(KEY_FLAT_CURRENT)){
                                        projectItem.put("flat",  cursor.getString(cursor.getColumnIndexOrThrow(KEY_FLAT_CURRENT)));
                                        // The cuadrilla value is written under the key "name",
                                        // beside "namesitio" for the site name.
                                        projectItem.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUADRILLA_CURRENT)));
                                    }
                                    projectItem.put("count", "");
                                    break;
                                case "class":
                                    projectItem.put("class",  cursor.getString(cursor.getColumnIndexOrThrow("class")));
                                    projectItem.put("count",  "");
                                    break;
                                default:
                                    projectItem.put("count",  cursor.getString(cursor.getColumnIndexOrThrow("count")));
                                    break;
                            }
                        }else{
                            projectItem.put("count",  "");
                        }
                        array.put(projectItem);
                    } while (cursor.moveToNext());
                }
            }catch(Exception e){e.fillInStackTrace();}
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonObject;
    }

    /**
     * Site rows come back as Items through the estado branch of ConvertCursortoArray: title from
     * numpregid, description from name, count from estado, vehicleimei from imei, flat from flat,
     * and classes from cuadrilla. The column order matters, because that branch checks columns 3
     * and 4 by position.
     */
    ArrayList<Item> getListSite(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_SITE, new String[] {
                KEY_NUM_REA, KEY_NAME, KEY_ESTADO,KEY_IMEI,KEY_FLAT_CURRENT,KEY_CUADRILLA_CURRENT }, null, null, null, null, null);
        ArrayList<Item> sites = ConvertCursortoArray(cursor);

        cursor.close();
        db.close();
        return sites;
    }

    /**
     * JSON form of getListSite, built by ConvertCursortoJSONObjectList. Each object carries
     * autoid, namesitio, estado, vehiculoimei, flat, name and an empty count.
     */
    JSONObject getListSiteJSON(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_SITE, new String[] {
                KEY_NUM_REA, KEY_NAME, KEY_ESTADO,KEY_IMEI,KEY_FLAT_CURRENT,KEY_CUADRILLA_CURRENT }, null, null, null, null, null);
        JSONObject json = ConvertCursortoJSONObjectList(cursor);

        cursor.close();
        db.close();
        return json;
    }

    /**
     * Reads the rows stored for one projectid and code. With only two columns,
     * ConvertCursortoArray gives each Item an empty count.
     */
    ArrayList<Item> getListBeforeAfterREA(String projectid, String code ){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "projectid=? AND code=?";
        String[] selectionArgs = {projectid, code};
        Cursor cursor = db.query(TABLE_BEFOREAFTER_REA, new String[] {
                KEY_NUM_REA, KEY_NAME },selection, selectionArgs, null, null, null);
        ArrayList<Item> items = ConvertCursortoArray(cursor);
        cursor.close();
        db.close();
        return items;
    }

    /**
     * JSON form of getListBeforeAfterREA. Each row becomes an object with autoid, nameproject and
     * an empty count.
     */
    JSONObject getListBeforeAfterREAJSON(String projectid, String code ){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "projectid=? AND code=?";
        String[] selectionArgs = {projectid, code};
        Cursor cursor = db.query(TABLE_BEFOREAFTER_REA, new String[] {
                KEY_NUM_REA, KEY_NAME},selection, selectionArgs, null, null, null);
        JSONObject json = ConvertCursortoJSONObject(cursor);
        cursor.close();
        db.close();
        return json;
    }

    /**
     * The third column is count, so the converter's default branch copies it into each Item's
     * count.
     */
    ArrayList<Item> getListProjectOption(String projectid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "projectid=?";
        String[] selectionArgs = {projectid};
        Cursor cursor = db.query(TABLE_LIST_PROJECT_OP, new String[] {
                KEY_NUM_REA,  KEY_NAME, KEY_COUNT_OPTION }, selection, selectionArgs, null, null, null);
        ArrayList<Item> projectOptionList = ConvertCursortoArray(cursor);
        cursor.close();
        db.close();
        return projectOptionList;
    }

    /**
     * JSON form of getListProjectOption. The count column is copied into each object's "count".
     */
    JSONObject getListOptionProjectJSON(String projectid){

        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "projectid=?";
        String[] selectionArgs = {projectid};
        Cursor cursor = db.query(TABLE_LIST_PROJECT_OP, new String[] {
                KEY_NUM_REA,  KEY_NAME, KEY_COUNT_OPTION }, selection, selectionArgs, null, null, null);
        JSONObject json = ConvertCursortoJSONObject(cursor);
        cursor.close();
        db.close();
        return json;
    }

    /**
     * Filters by the same three keys that addListOptionActivityPreg replaces under. Only the Items
     * stored for that exact projectid, code and proc come back.
     */
    ArrayList<Item> getListOptionActivityPreg(String projectid, String code, String proc){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "projectid=? AND code=? AND codeproc=?";
        String[] selectionArgs = {projectid, code, proc};
        Cursor cursor = db.query(TABLE_OPTIONACTIVITYPREG, new String[] {
                KEY_NUM_REA, KEY_NAME, KEY_COUNT_OPTION },selection, selectionArgs, null, null, null);
        ArrayList<Item> projectOptionList = ConvertCursortoArray(cursor);
        cursor.close();
        db.close();
        return projectOptionList;
    }

    /**
     * JSON form of getListOptionActivityPreg. Unlike the other list readers, it leaves the
     * database open after closing the cursor.
     */
    JSONObject getListOptionActivityPregJson(String projectid, String code, String proc){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "projectid=? AND code=? AND codeproc=?";
        String[] selectionArgs = {projectid, code, proc};
        Cursor cursor = db.query(TABLE_OPTIONACTIVITYPREG, new String[] {
                KEY_NUM_REA, KEY_NAME, KEY_COUNT_OPTION },selection, selectionArgs, null, null, null);
        JSONObject json = ConvertCursortoJSONObject(cursor);
        cursor.close();

        return json;
    }

    /**
     * Maps a cursor to Items for every list reader. It expects numpregid and name columns and
     * picks the rest by the third column's name. On any exception, such as a missing column, it
     * stops and appends one Item ("0", a contact-your-manager message, "") after the Items already
     * built, so a failed read still returns a non-empty list.
     */
    private ArrayList<Item> ConvertCursortoArray(Cursor cursor) {
        ArrayList<Item> items = new ArrayList<>();

        if(cursor != null) {
            try{
                if (cursor.moveToFirst()){
                    do {
                        Item item = new Item();
                        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NUM_REA)));
                        item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                        if(cursor.getColumnNames().length > 2){
                            // Example: a list_project cursor has the columns numpregid, name,
                            // class, so the row ("3", "Tower", "A") becomes title "3", description
                            // "Tower", classes "A" and count "". A list_project_op cursor, whose
                            // third column is count, takes the default branch instead.
                            switch (cursor.getColumnNames()[2]){
                                case "estado":
                                    item.setCount(cursor.getString(cursor.getColumnIndexOrThrow("estado")));
                                    if(cursor.getColumnNames()[3].equals(KEY_IMEI)){
                                        item.setVehicleimei(cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMEI)));
                                    }
                                    if(cursor.getColumnNames()[4].equals(KEY_FLAT_CURRENT)){
                                        item.setFlat(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FLAT_CURRENT)));
                                        // For sites, classes carries the cuadrilla value rather
                                        // than a project class.
                                        item.setClasses(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUADRILLA_CURRENT)));
                                    }
                                    break;
                                case "class":
                                    item.setClasses(cursor.getString(cursor.getColumnIndexOrThrow("class")));
                                    item.setCount("");
                                    break;
                                default:
                                    item.setCount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COUNT_OPTION)));
                                    break;
                            }
                        }else{
                            item.setCount("");
                        }
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            }catch(Exception e){
                items.add(new Item("0", "Please, contact your app manager.", ""));
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Used for project and option cursors. Each row becomes an object with autoid and nameproject,
     * with count taken from a count column or set to "", inside a "list" array. An exception is
     * swallowed and ends the loop, and the earlier rows are kept.
     */
    private JSONObject ConvertCursortoJSONObject(Cursor cursor) {
        JSONArray array = new JSONArray();
        JSONObject projectItem;

        if(cursor != null) {
            try{
                if (cursor.moveToFirst()){
                    do {
                        projectItem = new JSONObject();
                        projectItem.put("autoid", cursor.getString(cursor.getColumnIndexOrThrow("numpregid")));
                        projectItem.put("nameproject", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        if(cursor.getColumnNames().length > 2){
                            switch (cursor.getColumnNames()[2]){
                                case "estado":
                                    projectItem.put("estado",  cursor.getString(cursor.getColumnIndexOrThrow("estado")));
                                    projectItem.put("count", "");
                                    if(cursor.getColumnNames()[3].equals("vehiculoimei"))
                                        projectItem.put("vehiculoimei", cursor.getString(cursor.getColumnIndexOrThrow("vehiculoimei")));
                                    if(cursor.getColumnNames()[4].equals(KEY_FLAT_CURRENT))
                                        projectItem.put("flat", cursor.getString(cursor.getColumnIndexOrThrow(KEY_FLAT_CURRENT)));
                                    break;
                                case "class":
                                    projectItem.put("class",  cursor.getString(cursor.getColumnIndexOrThrow("class")));
                                    projectItem.put("count", "");
                                    break;
                                default:
                                    projectItem.put("count",  cursor.getString(cursor.getColumnIndexOrThrow("count")));
                                    break;
                            }
                        }else{
                            projectItem.put("count",  "");
                        }
                        array.put(projectItem);
                    } while (cursor.moveToNext());
                }
            }catch(Exception e){e.fillInStackTrace();}
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonObject;
    }

    /**
     * Replaces the whole project list: every list_project row is deleted, then each Item's title,
     * description and classes are inserted. The delete runs before beginTransaction and commits on
     * its own, while the inserts commit together.
     */
    void addListProjects(ArrayList<Item> items ) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LIST_PROJECT,null, null);

        // Start the transaction.
        db.beginTransaction();

        ContentValues values;

        for (Item c : items) {

            // Create a new map of values, where column names are the keys
            values = new ContentValues();
            values.put(KEY_NUM_REA, c.getTitle());
            values.put(KEY_NAME, c.getDescription());
            values.put("class", c.getClasses());

            db.insert(TABLE_LIST_PROJECT, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close(); // Closing database connection
    }

    /**
     * Replaces only the rows for this projectid and code, and rows for other pairs stay. Each
     * inserted row repeats projectid and code so that getListBeforeAfterREA can find it.
     */
    void addListBeforeAfterREA(ArrayList<Item> items, String proyectid, String code ) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "projectid=? AND code=?";
        String[] selectionArgs = {proyectid, code};
        db.delete(TABLE_BEFOREAFTER_REA,selection,selectionArgs);

        db.beginTransaction();

        ContentValues values;

        for (Item c : items) {
            values = new ContentValues();
            values.put(KEY_PROJECTID, proyectid);
            values.put(KEY_NUM_REA, c.getTitle());
            values.put(KEY_NAME, c.getDescription());
            values.put(KEY_CODE, code);

            db.insert(TABLE_BEFOREAFTER_REA, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close(); // Closing database connection
    }

    /**
     * Replaces the rows for one projectid, code and proc with the given Items and keeps each
     * Item's count. Any exception is caught and the database is closed. The delete runs before
     * beginTransaction, so it is committed on its own.
     */
    void addListOptionActivityPreg(ArrayList<Item> items, String projectid, String code, String proc){

            SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selection = "projectid=? AND code=? AND codeproc=?";
            String[] selectionArgs = {projectid, code, proc};
            db.delete(TABLE_OPTIONACTIVITYPREG,selection,selectionArgs);

            db.beginTransaction();

            ContentValues values;

            for (Item c : items) {

                // Create a new map of values, where column names are the keys
                values = new ContentValues();
                values.put(KEY_PROJECTID, projectid);
                values.put(KEY_CODE, code);
                values.put(KEY_CODEPROC, proc);
                values.put(KEY_NUM_REA, c.getTitle());
                values.put(KEY_NAME, c.getDescription());
                values.put(KEY_COUNT_OPTION, c.getCount());

                db.insert(TABLE_OPTIONACTIVITYPREG, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close(); // Closing database connection
        }catch (Exception e) {
        e.fillInStackTrace();
        db.close();// Closing database connection
    }
    }

    /**
     * Replaces the option rows for one project. Each Item's count goes into the count column that
     * getListProjectOption reads back.
     */
    void addListProjectsOption(ArrayList<Item> items, String projectid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "projectid=?";
        String[] selectionArgs = {projectid};
        db.delete(TABLE_LIST_PROJECT_OP,selection,selectionArgs);
        db.beginTransaction();

        ContentValues values;
        for (Item c : items) {
            values = new ContentValues();
            values.put(KEY_PROJECTID, projectid);
            values.put(KEY_NUM_REA, c.getTitle());
            values.put(KEY_NAME, c.getDescription());
            values.put(KEY_COUNT_OPTION, c.getCount());

            db.insert(TABLE_LIST_PROJECT_OP, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close(); // Closing database connection
    }

    /**
     * Counts the ticketActual rows for this project and site that carry today's MM/dd/yyyy date
     * and flat '1'. A row written on an earlier day does not count, and neither does a row that
     * updateFlatTicket has set to 2.
     */
    int getTicketSite(String proyectid, String siteid) {
        String selectQuery = "SELECT * FROM ticketActual where projectid = ? and " + KEY_SITEID + " = ?" +
                " and "+KEY_DATE+" = ? and "+KEY_FLAT_CURRENT+" = '1'";
        SQLiteDatabase db = this.getReadableDatabase();
        // getDateTimeTicket supplies today's date, so only rows written today with the same
        // pattern match.
        Cursor cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid), String.valueOf(siteid), getDateTimeTicket()});
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Records ticket as the current ticket of proyectid. getCountTicketActual only counts rows
     * whose siteid matches a site row. A project row left from a site that is no longer in the
     * site table is therefore not counted, and a second row is inserted beside it.
     */
    void addTicketActual( String ticket, String proyectid, String nameproject, String siteid) {
        ContentValues values = new ContentValues();
        // num is the ticket id after its yyMMdd date, the padded sequence of getNewTicket, so
        // "24031507" stores "07" and "240315100" stores "100". A ticket shorter than six characters
        // throws StringIndexOutOfBoundsException.
        String num = ticket.substring(6);
        // With no joined row for the project, a new row is inserted. Otherwise every ticketActual
        // row of the project is updated in place.
        if(getCountTicketActual(proyectid) ==0){
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            // Create a new map of values, where column names are the keys
            values.put("ticketid",ticket);
            values.put(KEY_PROJECTID, proyectid);
            values.put(KEY_SITEID, siteid);
            values.put(KEY_DATE, getDateTimeTicket());
            values.put(KEY_NUM, num);
            values.put(KEY_NAME, nameproject);
            values.put(KEY_FLAT_CURRENT, 1);
            // CONFLICT_IGNORE skips the row instead of raising an error if a constraint is
            // violated.
            db.insertWithOnConflict(KEY_TABLE_TICKET_ACTUAL,null,values,SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
            db.endTransaction();
        }else{
            SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        values.put("ticketid",ticket);
        values.put(KEY_DATE, getDateTimeTicket());
        values.put(KEY_NUM, num);
        values.put(KEY_NAME, nameproject);
        values.put(KEY_SITEID, siteid);
        values.put(KEY_FLAT_CURRENT, 1);
        // The update is keyed by projectid alone, so the new site, id and date overwrite those of
        // the previous current ticket for the project.
        db.update(KEY_TABLE_TICKET_ACTUAL, values, KEY_PROJECTID+" = ?", new String[]{String.valueOf(proyectid)});
        db.setTransactionSuccessful();
        db.endTransaction();
        }
    }

    /**
     * Sets flat to 2 on every current-ticket row for this site. getTicketSite counts only flat
     * '1', so it returns 0 for this site until addTicketActual writes flat 1 again.
     */
    void updateFlatTicket(String siteid){
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        db.beginTransaction();
        values.put(KEY_FLAT_CURRENT, 2);
        db.update(KEY_TABLE_TICKET_ACTUAL, values, KEY_SITEID+" = ?", new String[]{String.valueOf(siteid)});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Joins ticketActual to site on siteid = site.numpregid and keeps this project's rows whose
     * site has estado 1. It returns column 5 of the first such row, the stored name, or null when
     * no row qualifies. getTicketSiteIdActual, getTicketSiteNameActual and getTicketActualDetails
     * run the same join and differ only in the columns read.
     */
    String getTicketSiteActual(String proyectid) {
        String name = null;
        String selectQuery = "SELECT "+ KEY_TABLE_TICKET_ACTUAL+".* FROM "+ KEY_TABLE_TICKET_ACTUAL+" INNER JOIN "+TABLE_SITE+" on ( " +
                KEY_TABLE_TICKET_ACTUAL+"."+KEY_SITEID+" = "+TABLE_SITE+"."+KEY_NUM_REA+" ) "+" and projectid = ?" +
                " and "+TABLE_SITE+"."+KEY_ESTADO+" = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid)});
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                name =  cursor.getString(5);
            }
        }
        cursor.close();
        return name;
    }

    /**
     * Returns the siteid of the first joined row, or null when the project has no row at an
     * estado-1 site.
     */
    String getTicketSiteIdActual(String proyectid) {
        String siteid = null;
        String selectQuery = "SELECT "+ KEY_TABLE_TICKET_ACTUAL+".* FROM "+ KEY_TABLE_TICKET_ACTUAL+" INNER JOIN "+TABLE_SITE+" on ( " +
                KEY_TABLE_TICKET_ACTUAL+"."+KEY_SITEID+" = "+TABLE_SITE+"."+KEY_NUM_REA+" ) "+" and projectid = ?" +
                " and "+TABLE_SITE+"."+KEY_ESTADO+" = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid)});
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                // By the CREATE order, index 7 is the siteid column.
                siteid =  cursor.getString(7);
            }
        }
        cursor.close();
        return siteid;
    }

    /**
     * Returns column 4 of the first joined row, which is the ticketid, or null when there is none.
     * getAllTicketProject(projectid, numpregid) and getRowCountpreg use it to limit tickets to the
     * current one.
     */
    String getTicketSiteNameActual(String proyectid) {
        String ticketid = null;
        String selectQuery = "SELECT "+ KEY_TABLE_TICKET_ACTUAL+".* FROM "+ KEY_TABLE_TICKET_ACTUAL+" INNER JOIN "+TABLE_SITE+" on ( " +
                KEY_TABLE_TICKET_ACTUAL+"."+KEY_SITEID+" = "+TABLE_SITE+"."+KEY_NUM_REA+" ) "+" and projectid = ?" +
                " and "+TABLE_SITE+"."+KEY_ESTADO+" = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid)});
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                ticketid =  cursor.getString(4);
            }
        }
        cursor.close();
        return ticketid;
    }

    /**
     * Looks up the project row by numpregid and returns column 3, its name. It returns null when
     * no row matches.
     */
    String getTicketProjectNameActual(String proyectid) {
        String name = null;
        String selectQuery = "SELECT * FROM "+TABLE_LIST_PROJECT+" where numpregid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid)});
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                name =  cursor.getString(3);
            }
        }
        cursor.close();
        return name;
    }

    /**
     * Returns the cuadrilla value (column 6) of whichever site row SQLite yields first, with no
     * filter or order. It returns null when the site table is empty.
     */
    String getCuadrillaNameActual() {
        String name = null;
        String selectQuery = "SELECT * FROM "+TABLE_SITE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                name =  cursor.getString(6);
            }
        }
        cursor.close();
        return name;
    }

    /**
     * Returns an empty map when no qualifying row exists, so callers need to handle missing keys.
     */
    HashMap<String, String> getTicketActualDetails(String proyectid) {
        HashMap<String, String> details = new HashMap<>();
        String selectQuery = "SELECT "+ KEY_TABLE_TICKET_ACTUAL+".* FROM "+ KEY_TABLE_TICKET_ACTUAL+" INNER JOIN "+TABLE_SITE+" on ( " +
                KEY_TABLE_TICKET_ACTUAL+"."+KEY_SITEID+" = "+TABLE_SITE+"."+KEY_NUM_REA+" ) "+" and projectid = ?" +
                " and "+TABLE_SITE+"."+KEY_ESTADO+" = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Indexes follow the ticketActual CREATE order; siteid is column 7.
                details.put("projectid", cursor.getString(1));
                details.put("ticketid", cursor.getString(4));
                details.put(KEY_DATE, cursor.getString(2));
                details.put(KEY_SITEID, cursor.getString(7));
            }
        }
        cursor.close();
        return details;
    }

    /**
     * Counts this project's ticketActual rows that join to any site row, with no estado filter.
     * addTicketActual uses the count to choose between insert and update.
     */
    private int getCountTicketActual(String proyectid){
        int cuenta;
        String selectQuery = "SELECT "+ KEY_TABLE_TICKET_ACTUAL+".* FROM "+ KEY_TABLE_TICKET_ACTUAL+" INNER JOIN "+TABLE_SITE+" on ( " +
                KEY_TABLE_TICKET_ACTUAL+"."+KEY_SITEID+" = "+TABLE_SITE+"."+KEY_NUM_REA+" ) "+" and projectid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(proyectid)});
        cursor.moveToFirst();
        cuenta = cursor.getCount();
        cursor.close();
        return cuenta;
    }

    /**
     * Groups this project's ticket rows by ticketid, newest group first by id. Each group becomes
     * an ItemDetail built from name, the row count cant, and ticketid. Because name is not
     * grouped, each group's name comes from one of its rows. No matching rows gives an empty list.
     */
    List<ItemDetail> getAllTicketProject(String projectid){
        List<ItemDetail> projectList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = KEY_PROJECTID +"=?";
        Cursor cursor = db.query("ticket", new String[] {
                        KEY_NAME, "COUNT(*) cant", "ticketid" },
                selection, new String[]{String.valueOf(projectid)}, "ticketid", null, ""+KEY_ID+" DESC");
        if(cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                do {
                    ItemDetail detail = new ItemDetail(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    projectList.add(detail);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return projectList;
    }

    /**
     * Runs the same grouping, limited to one numpregid and the current ticketid. When nothing
     * matches, the list holds a single ItemDetail ("0", "0", "0") rather than being empty.
     */
    List<ItemDetail> getAllTicketProject(String projectid, String numpregid){
        List<ItemDetail> projectList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = KEY_PROJECTID +"= ? and "+KEY_NUMPREGID + " = ?" + " and "+"ticketid = ?";
        // String.valueOf on a null ticketid yields the text "null". With no current ticket, the
        // query therefore matches only rows whose ticketid is that text.
        String[] selectionArgs = {String.valueOf(projectid), String.valueOf(numpregid), String.valueOf(getTicketSiteNameActual(projectid))};
        Cursor cursor = db.query("ticket", new String[] { KEY_NAME, "COUNT(*) cant", "ticketid" }, selection, selectionArgs, "ticketid", null, ""+KEY_ID+" DESC");
        if(cursor.getCount()> 0){
            if ( cursor.moveToFirst() ) {
                do {
                    ItemDetail detail = new ItemDetail( cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    projectList.add(detail);
                } while (cursor.moveToNext());
            }
        }else{
            ItemDetail detail = new ItemDetail( "0", "0", "0");
            projectList.add(detail);
        }
        cursor.close();
        return projectList;
    }

    /**
     * Returns the _uri value of every ticket row for this project and numpregid, across all
     * ticketids, in table order. It returns an empty array when there are none.
     */
    String[] getImageTicketProject(String projectid, String numpregid){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> array = new ArrayList<>();

        String selectQuery = "select * from ticket where projectid = ? and numpregid = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(projectid), String.valueOf(numpregid)});
        if (cursor.getCount()> 0){
            if ( cursor.moveToFirst() ) {
                do {
                    array.add(cursor.getString(cursor.getColumnIndex(KEY_TICKET)));
                    // This log line calls getTicketSiteActual, which runs a join query, once for
                    // each row.
                    Log.d("sitios", cursor.getString(cursor.getColumnIndex(KEY_TICKET)) + "_" + cursor.getString(cursor.getColumnIndex(KEY_PROJECTID)) +"_" + cursor.getString(cursor.getColumnIndex(KEY_NUMPREGID)) +"_" + cursor.getString(cursor.getColumnIndex(KEY_SITEID)) +"_" +cursor.getString(cursor.getColumnIndex("ticketid")) +"_"+ getTicketSiteActual(projectid) );
                }while (cursor.moveToNext());
            }
        }
        cursor.close();
        return  array.toArray(new String[0]);
    }

    /**
     * Returns every ticket row still at flat 1, newest id first, each copied into a ticket object.
     * Rows that updateImageSend has set to 0 are left out.
     */
    ArrayList<ticket> getAllTicketProject() {
        ArrayList<ticket> tickets = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                "ticket",
                new String[] {
                        "ticketid",
                        KEY_PROJECTID,
                        KEY_NUMPREGID,
                        KEY_ANTENNA_ID,
                        KEY_SECTOR,
                        KEY_BEFOREAFTER,
                        KEY_DATE,
                        KEY_TICKET,
                        KEY_ID,
                        KEY_SITEID,
                        KEY_LATI,
                        KEY_LONG,
                        KEY_DATE_IMG,
                        KEY_NAME
                }, KEY_FLAT_CURRENT+"=?", new String[] { "1" }, null, null, ""+KEY_ID+" DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ticket ct = new ticket();
                ct.setTicketid(cursor.getString(cursor.getColumnIndex("ticketid")));
                ct.setProjectid(cursor.getString(cursor.getColumnIndex("projectid")));
                ct.setNumpregid(cursor.getString(cursor.getColumnIndex(KEY_NUMPREGID)));
                ct.setAnntenaid(cursor.getString(cursor.getColumnIndex("antennaid")));
                ct.setSector(cursor.getString(cursor.getColumnIndex(KEY_SECTOR)));
                ct.setBeforeafter(cursor.getString(cursor.getColumnIndex(KEY_BEFOREAFTER)));
                ct.setFecha(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                ct.setUri(cursor.getString(cursor.getColumnIndex(KEY_TICKET)));
                ct.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                ct.setSiteid(cursor.getString(cursor.getColumnIndex(KEY_SITEID)));
                ct.setLat(cursor.getString(cursor.getColumnIndex(KEY_LATI)));
                ct.setLon(cursor.getString(cursor.getColumnIndex(KEY_LONG)));
                ct.setFechaimg(cursor.getString(cursor.getColumnIndex(KEY_DATE_IMG)));
                ct.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));

                // Adding ticket to list
                tickets.add(ct);

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return tickets;
    }

    /**
     * Returns every ticket row whatever its flat, joined to its project row so that each ticket
     * also carries the project name, newest first. Tickets whose projectid has no list_project row
     * are left out by the inner join.
     */
    ArrayList<ticket> getAllTicketBackupProject() {
        ArrayList<ticket> tickets = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Both tables have id, name and numpregid columns. Those columns are qualified with
        // "ticket.", and the project name is renamed PROJECTNAME so it does not clash with the
        // ticket's name.
        Cursor cursor = db.query(
                "ticket"
                        + " INNER JOIN  "
                        +TABLE_LIST_PROJECT
                        + "  ON "
                        + "ticket.projectid = list_project.numpregid",
                new String[] {
                        "ticketid",
                        "ticket.projectid",
                        "ticket.numpregid",
                        KEY_ANTENNA_ID,
                        KEY_SECTOR,
                        KEY_BEFOREAFTER,
                        KEY_DATE,
                        KEY_TICKET,
                        "ticket.id",
                        KEY_SITEID,
                        KEY_LATI,
                        KEY_LONG,
                        KEY_DATE_IMG,
                        "ticket.name",
                        "list_project.name AS PROJECTNAME"
                }, null, null, null, null, "ticket.id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ticket ct = new ticket();
                ct.setTicketid(cursor.getString(cursor.getColumnIndex("ticketid")));
                ct.setProjectid(cursor.getString(cursor.getColumnIndex(KEY_PROJECTID)));
                ct.setNumpregid(cursor.getString(cursor.getColumnIndex(KEY_NUMPREGID)));
                ct.setAnntenaid(cursor.getString(cursor.getColumnIndex(KEY_ANTENNA_ID)));
                ct.setSector(cursor.getString(cursor.getColumnIndex(KEY_SECTOR)));
                ct.setBeforeafter(cursor.getString(cursor.getColumnIndex(KEY_BEFOREAFTER)));
                ct.setFecha(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                ct.setUri(cursor.getString(cursor.getColumnIndex(KEY_TICKET)));
                ct.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                ct.setSiteid(cursor.getString(cursor.getColumnIndex(KEY_SITEID)));
                ct.setLat(cursor.getString(cursor.getColumnIndex(KEY_LATI)));
                ct.setLon(cursor.getString(cursor.getColumnIndex(KEY_LONG)));
                ct.setFechaimg(cursor.getString(cursor.getColumnIndex(KEY_DATE_IMG)));
                ct.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                ct.setProjectname(cursor.getString(cursor.getColumnIndex("PROJECTNAME")));

                // Adding ticket to list
                tickets.add(ct);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return tickets;
    }

    /**
     * Deletes the ticket row with this id inside its own transaction. The id is a long, so it goes
     * into the where clause as a plain number.
     */
    void deleteTicketAll(long id){

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        db.delete("ticket", KEY_ID + "=" +id, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Sets flat to 0 on the ticket row with this id. The row then drops out of
     * getAllTicketProject() but still appears in getAllTicketBackupProject.
     */
    void updateImageSend(long id){
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(KEY_FLAT_CURRENT, 0);
        db.update("ticket", values, KEY_ID+"= ?", new String[]{String.valueOf(id)});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds the timestamp text that addTicket stores in ticket.fecha, in the device's default
     * time zone.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Builds the day text for ticketActual.fecha. getTicketSite and getRowCountTicket compare it
     * by equality, so values written and read on the same day must use this same pattern.
     */
    private String getDateTimeTicket() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    private String getDateTimeTicketlocal() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Inserts one captured ticket row through controlSQL's database. Nothing is inserted when the
     * map has no ticketid, though the empty transaction still commits.
     */
    void addTicket( HashMap<String, String> ticket, String proyectid, String numpregid, String antenna,
                    String sector, String beforeafter, String uri, String description,String siteid, String latitude ,
                    String longitude, DatabaseHandler controlSQL) {
        // Gets the data repository in write mode
        SQLiteDatabase db = controlSQL.getWritableDatabase();
        // Start the transaction.
        db.beginTransaction();
        // Create a new map of values, where column names are the keys
        if (ticket.get("ticketid") != null){
            ContentValues values = new ContentValues();
            values.put("ticketid", ticket.get("ticketid"));
            values.put(KEY_PROJECTID, proyectid);
            values.put(KEY_NUMPREGID, numpregid);
            values.put(KEY_ANTENNA_ID, antenna);
            values.put(KEY_SECTOR, sector);
            values.put(KEY_BEFOREAFTER,beforeafter);
            values.put(KEY_DATE, getDateTime());
            values.put(KEY_TICKET, uri);
            values.put(KEY_NAME, description);
            // siteid is taken from the map's siteid entry. fechaimg and flat take their column
            // defaults.
            values.put(KEY_SITEID, ticket.get(KEY_SITEID));
            values.put(KEY_LATI, latitude);
            values.put(KEY_LONG, longitude);
            db.insert("ticket", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds one image row: the raw bytes go into _uri and the base64 text into img_base64. An
     * exception is caught, and the transaction is still marked successful.
     */
    void insertUri(byte[] imageBytes, String base64) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Start the transaction.
        db.beginTransaction();
        // Create a new map of values, where column names are the keys
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TICKET, imageBytes);
            values.put(KEY_IMG, base64);
            db.insert(TABLE_IMG, null, values);
        }catch (Exception e){
            e.fillInStackTrace();
        }
        db.setTransactionSuccessful();
        // End the transaction.
        db.endTransaction();
    }

    /**
     * Returns an open cursor over all image rows, newest first, already moved to the first row. An
     * empty column array selects every column. The caller must close the cursor.
     */
    Cursor getallUri( DatabaseHandler controlSQL){
        SQLiteDatabase db = controlSQL.getReadableDatabase();
        Cursor cursor = db.query(TABLE_IMG,new String[]{},null,null,null,null,""+kEY_PRIMARY_ID+" DESC");
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Copies every queued image into imgtemp objects holding the base64 text and the _id, newest
     * first. It then closes the cursor and controlSQL's database.
     */
    ArrayList<imgtemp> getallUriList( DatabaseHandler controlSQL){
        ArrayList<imgtemp> images = new ArrayList<>();

        SQLiteDatabase db = controlSQL.getReadableDatabase();
        Cursor cursor = db.query(TABLE_IMG,new String[]{},null,null,null,null,""+kEY_PRIMARY_ID+" DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                imgtemp ct = new imgtemp();
                ct.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMG)));
                ct.setId(cursor.getLong(cursor.getColumnIndex(kEY_PRIMARY_ID)));
                images.add(ct);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return images;
    }

    /**
     * Returns a cursor on the image row with this _id, already moved to it, or an empty cursor
     * when there is no such row. The caller must close it.
     */
    Cursor getUri(long id){
        // Shuts this helper's open database first; getReadableDatabase then opens a new one for
        // the lookup.
        close();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = 	kEY_PRIMARY_ID+"=" +"'"+id+"'";
        Cursor cursor = db.query(TABLE_IMG,new String[]{},selection,null,null,null,""+kEY_PRIMARY_ID+" DESC");
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Deletes the image row with this _id through controlSQL's database, without a transaction.
     */
    void deleteUri(long id,DatabaseHandler controlSQL){
        // Gets the data repository in write mode
        SQLiteDatabase db = controlSQL.getWritableDatabase();
        db.delete(TABLE_IMG, kEY_PRIMARY_ID + "=" +id, null);
    }

    /**
     * Reads the first opt row by position, in onCreate's order: id, sector, num, num_ant,
     * beforeafter, preg. It returns an empty map when opt has no rows.
     */
    HashMap<String, String> getOPTDetails(){
        HashMap<String,String> opt = new HashMap<>();
        String selectQuery = "SELECT * FROM " + TABLE_OPT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                opt.put(KEY_ID, cursor.getString(0));
                opt.put(KEY_SECTOR, cursor.getString(1));
                opt.put(KEY_NUM, cursor.getString(2));
                opt.put(KEY_NUM_ANT, cursor.getString(3));
                opt.put(KEY_BEFOREAFTER, cursor.getString(4));
                opt.put(KEY_PREG, cursor.getString(5));
            }
        }
        cursor.close();
        return opt;
    }

    /**
     * This and the three setters after it each change one or two opt columns of the row with this
     * id. Each returns true when at least one row changed, and the database is closed afterwards.
     */
    boolean updatePreg(long id, String preg) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PREG,preg);
        int rows = database.update(TABLE_OPT,contentValues, KEY_ID+"="+id,null);
        database.close();
        return (rows > 0);
    }

    boolean updateNumAnt(long id, String num) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NUM_ANT,num);
        int rows = database.update(TABLE_OPT,contentValues, KEY_ID+"="+id,null);
        database.close();
        return (rows > 0);
    }

    boolean updateBeforeAfter(long id, String beforeafter) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BEFOREAFTER,beforeafter);
        int rows = database.update(TABLE_OPT,contentValues, KEY_ID+"="+id,null);
        database.close();
        return (rows > 0);
    }

    /**
     * Updates sector and num together. Giving a sector that another row already holds breaks the
     * UNIQUE constraint on sector.
     */
    boolean updateSector(long id, String sector, String num) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SECTOR,sector);
        contentValues.put(KEY_NUM,num);
        int rows = database.update(TABLE_OPT,contentValues, KEY_ID+"="+id,null);
        database.close();
        return (rows > 0);
    }

    /**
     * Replaces the site table with the given Items and sets flat 0 on each. No transaction wraps
     * the inserts.
     */
    void addSiteToday(ArrayList<Item> items) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SITE,null, null);
        // One ContentValues is reused for every Item. This works because each pass of the loop
        // puts all six keys again.
        ContentValues values = new ContentValues();
        for (Item c : items) {
            // Create a new map of values, where column names are the keys
            values.put(KEY_NAME_SITE, c.getDescription());
            values.put(KEY_ESTADO, c.getCount());
            values.put(KEY_NUM_REA, c.getTitle());
            values.put(KEY_IMEI, c.getvehicleimei());
            values.put(KEY_FLAT_CURRENT, 0);
            values.put(KEY_CUADRILLA_CURRENT, c.getClasses());
            db.insert(TABLE_SITE, null, values);
        }
    }

    /**
     * Adds an opt row with only sector and num. The other columns stay null until updatePreg,
     * updateNumAnt or updateBeforeAfter fill them.
     */
    void addSector(String text, String numero) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SECTOR, text);
        values.put(KEY_NUM, numero);
        db.insert(TABLE_OPT, null, values);
    }

    /**
     * Stores the signed-in user. A repeated email or phone breaks UNIQUE, so insert returns -1 and
     * no row is added.
     */
    void addUser(String name, String email, String uid, String phone, String created_at, String imei) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_EMAIL, email);
        values.put(KEY_USER_ID, uid);
        values.put(KEY_PHONE, phone);
        values.put(Constants.KEY_CREATED_AT, created_at);
        values.put(KEY_IMEI, imei);

        db.insert(TABLE_USER, null, values);
    }

    /**
     * Reads the first login row by position. Its fields go into a map keyed name, email, uid,
     * phone, created-at and imei, which is empty when no user is stored.
     */
    HashMap<String, String> getUserDetails(){
        HashMap<String,String> user = new HashMap<>();
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0){
            if ( cursor.moveToFirst() ) {
                user.put("name", cursor.getString(1));
                user.put(KEY_EMAIL, cursor.getString(2));
                user.put(KEY_USER_ID, cursor.getString(3));
                user.put(KEY_PHONE, cursor.getString(4));
                user.put(Constants.KEY_CREATED_AT, cursor.getString(5));
                user.put(KEY_IMEI, cursor.getString(6));
            }
        }
        cursor.close();
        return user;
    }

    /**
     * Returns how many users are stored. It is 0 when login is empty, for example after
     * resetTables or resetTablesLogout.
     */
    int getRowCount() {
        String countQuery = "SELECT * FROM " + TABLE_USER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }

    /**
     * Counts this project's ticket rows for numpreg under the current ticketid from
     * getTicketSiteNameActual. Both the query text and the count are logged.
     */
    int getRowCountpreg(String projectid, String numpreg) {
        String countQuery = "SELECT * FROM " + "ticket" + " WHERE " + KEY_PROJECTID + "= ? and " + KEY_NUMPREGID + " = ? and ticketid = ?";
        String[] selectionArgs = {String.valueOf(projectid), String.valueOf(numpreg), String.valueOf(getTicketSiteNameActual(projectid))};
        Log.d("variables de query", countQuery);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, selectionArgs);
        int rowCount = cursor.getCount();
        cursor.close();
        Log.d("variables de query", String.valueOf(rowCount));
        return rowCount;
    }

    /**
     * Gives the next sequence number for a new ticket of this project today. It reads num from the
     * first ticketActual row dated today and adds 1, so a stored 7 gives "8". With no row for
     * today it returns "1".
     */
    private String getRowCountTicket(String projectid){
        String pre, cuenta="1";
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = KEY_DATE + " = ? and "+KEY_PROJECTID +" = ?";
        Cursor cursor = db.query(KEY_TABLE_TICKET_ACTUAL, new String[]{"ticketid", "num" }, selection,
                new String[]{getDateTimeTicket(), String.valueOf(projectid)}, null, null, null);

        if(cursor.getCount()> 0){
            if ( cursor.moveToFirst() ) {
                pre = cursor.getString(1);
                // A num that is not an integer makes parseInt throw NumberFormatException, and the
                // exception is not caught here.
                cuenta = String.valueOf(Integer.parseInt(pre) + 1);
            }
        }
        cursor.close();

        return cuenta;
    }

    /**
     * Empties all twelve tables that onCreate makes and keeps their structure.
     */
    void resetTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER,null, null);
        db.delete(TABLE_SEARCH, null, null);
        db.delete(TABLE_OPT, null, null);
        db.delete(TABLE_IMG, null, null);
        db.delete("ticket", null, null);
        db.delete(KEY_TABLE_TICKET_ACTUAL, null, null);
        db.delete(TABLE_REA, null, null);
        db.delete(TABLE_SITE, null, null);
        db.delete(TABLE_LIST_PROJECT, null, null);
        db.delete(TABLE_LIST_PROJECT_OP, null, null);
        db.delete(TABLE_BEFOREAFTER_REA,null,null);
        db.delete("optionactivitypreg",null,null);
    }

    /**
     * Empties login, search, opt, the image table, ticketActual and rea. Ticket rows, sites and
     * the downloaded project and option lists stay in place.
     */
    void resetTablesLogout(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER,null, null);
        db.delete(TABLE_SEARCH, null, null);
        db.delete(TABLE_OPT, null, null);
        db.delete(TABLE_IMG, null, null);
        db.delete(KEY_TABLE_TICKET_ACTUAL, null, null);
        db.delete(TABLE_REA, null, null);
    }

    /**
     * Builds a ticket id from today's yyMMdd date and the next sequence from getRowCountTicket,
     * left-padded to two digits. A sequence of 1 gives the date followed by "01", 12 gives the
     * date followed by "12", and 100 or more adds digits. addTicketActual later takes everything
     * after the six date characters as num.
     */
    String getNewTicket(String proyectid){
        String date = new SimpleDateFormat("yyMMdd",
                Locale.getDefault()).format(new Date());
        return date + PadLeft(getRowCountTicket(proyectid), 2);
    }

    /**
     * Left-pads with zeros to padTo characters. A string that is already that long or longer comes
     * back unchanged.
     */
    private static String PadLeft(String stringToPad, int padTo) {
        if(stringToPad.length() >= padTo)
            return stringToPad;
        // The format prints the number 0 in the missing width and appends the string. For "7" with
        // padTo 2 the pattern is "%01d%s", giving "0" + "7" = "07". For "" it is "%02d%s", giving
        // "00".
        return String.format("%0" + String.valueOf(padTo - stringToPad.length()) + "d%s", 0, stringToPad);
    }
}
