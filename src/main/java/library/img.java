package library;

/**
 * A compressed photo: the JPEG bytes and the same bytes as Base64 text.
 */
public class img {
    private byte[] data;
    private String base64;

    /**
     * Package-private: only code in library, such as SDcard.commpressImage, can create one.
     */
    img(byte[] data, String base64) {
        this.data = data;
        this.base64 = base64;
    }

    public byte[] getData() {
        return data;
    }

    public String getBase64() {
        return base64;
    }
}
