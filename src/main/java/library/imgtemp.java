package library;

/**
 * A photo waiting in URI_TABLE: its row id and its Base64 text.
 */
public class imgtemp {
    /**
     * Fields stay 0 and null until they are set.
     */
    private long id;
    private String image;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
