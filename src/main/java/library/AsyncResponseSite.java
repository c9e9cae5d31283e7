package library;

/**
 * Receives the site picked in CustomListSite.
 */
public interface AsyncResponseSite {
    /**
     * CustomListSite always passes true for newTicket and the site's autoid as siteid.
     */
    void resultSelectSite(Boolean newTicket, String sitename, String siteid);

    void stausTicket(String status);
}
