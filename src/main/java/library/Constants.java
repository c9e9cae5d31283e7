package library;

import android.os.Environment;

/**
 * The server's addresses, the tag that names each request, and shared keys.
 */
public class Constants {

    /** Root of the external storage; photos and backups go under dirImg + "/goReport/". */
    public static final String dirImg = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** The app's server, set by the "goreport.server" setting (a system property); this machine by default. */
    private static final String SERVER = System.getProperty("goreport.server", "http://localhost:8080/");
    /**
     * Login, registration and ticket uploads share one endpoint; the "tag" field tells the server
     * which request it is.
     */
    public static final String loginURL = SERVER + "index.php";
    public static final String registerURL = SERVER + "index.php";

    public static final String KEY_CREATED_AT = "created_at";

    /**
     * These values are sent as the "tag" form field and the server matches the exact text, so keep
     * every spelling as it is.
     */
    public static final String login_tag = "login";
    public static final String register_tag = "register";
    public static final String listProjects = "listProjects";
    public static final String listOptionProjects = "listOptionProjects";
    public static final String listOptionProjectsREAOp = "listOptionProjectsREAOp";
    public static final String listBeforeAfterREA = "listBeforeAfterREA";
    public static final String listOptionProjectsREA = "listOptionProjectsREA";
    public static final String listSiteToday = "listSiteToday";
    public static final String listOptionsSectors = "listOptionsSectors";
    public static final String listSectorNumbers = "listSectorNumbers";
    public static final String listTecnology = "listTecnology";
    public static final String listQuestions = "listQuestions";
    public static final String listBeforeAfter = "listBeforeAfter";
    public static final String listOpionsTickets = "listOpionsTickets";
    public static final String uploadTicket = "uploadTicket";
}
