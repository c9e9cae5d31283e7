package library;

/**
 * A ticket of a project: its name, how many photos it holds and its ticket id.
 */
public class ItemDetail {
    private String name;
    /**
     * Kept as text so a TextView shows it directly.
     */
    private String count;
    private String ticketid;

    public ItemDetail(String name, String count, String ticketid) {
        this.name = name;
        this.count = count;
        this.ticketid = ticketid;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getTicketid() {
        return ticketid;
    }
}
