/*
 * Holds one stored ticket record as plain strings, with a getter and a setter per field.
 * ServerUpdate copies every field except projectname into an uploadTicket request, and
 * SDcard.createbackup uses projectname, ticketid, id and uri to place, name and fill a backup
 * file. All values stay strings; id is parsed as a number only where a caller needs it.
 */
package library;

/**
 * A stored ticket row: one photo of a ticket with its project, question, site and position.
 */
public class ticket {
    private String ticketid;
    private String projectid;
    private String numpregid;
    private String anntenaid;
    private String sector;
    private String beforeafter;
    private String fecha;
    /**
     * Holds the photo as Base64 JPEG text, not a location: createbackup decodes it into a file and
     * ServerUpdate sends it as img.
     */
    private String uri;
    /**
     * Row id as text; ServerUpdate parses it with Long.valueOf to mark the row sent, and
     * createbackup joins it to ticketid in the file name, so ticketid "7" with id "12" gives
     * 7_12.jpg.
     */
    private String id;
    private String siteid;
    /**
     * Position is kept as text and sent unchanged as latitud and longitud.
     */
    private String lat;
    private String lon;
    private String fechaimg;
    private String name;
    /**
     * Used only by the backup, as the folder name under dirImg/goReport/.
     */
    private String projectname;

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getNumpregid() {
        return numpregid;
    }

    public void setNumpregid(String numpregid) {
        this.numpregid = numpregid;
    }

    public String getAnntenaid() {
        return anntenaid;
    }

    public void setAnntenaid(String anntenaid) {
        this.anntenaid = anntenaid;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getBeforeafter() {
        return beforeafter;
    }

    public void setBeforeafter(String beforeafter) {
        this.beforeafter = beforeafter;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getFechaimg() {
        return fechaimg;
    }

    public void setFechaimg(String fechaimg) {
        this.fechaimg = fechaimg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }
}
