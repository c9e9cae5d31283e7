package library;

/**
 * One row of a list: title is the code, description the name shown, count the number beside it
 * and classes the screen a project opens (or a site's crew).
 */
public class Item {
    private String title;
    private String description;
    private String count;
    private String classes;
    /**
     * Stays null unless setVehicleimei is called; only CustomListSite sets it.
     */
    private String vehicleimei;
    private String flat;

    public Item() {
    }

    /**
     * With this constructor classes and vehicleimei stay null, which a TextView shows as empty.
     */
    public Item(String title, String description, String count) {
        this.title = title;
        this.description = description;
        this.count = count;
    }

    public Item(String title, String description, String count, String classes) {
        this(title, description, count);
        this.classes = classes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getvehicleimei() {
        return vehicleimei;
    }

    public void setVehicleimei(String vehicleimei) {
        this.vehicleimei = vehicleimei;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    /**
     * A list's filter matches on this text, the name.
     */
    @Override
    public String toString() {
        // A null description makes this return null.
        return description;
    }
}
