/*
 * Describes a report by id, name and file. Its creation and release dates are stored as text and
 * parsed as yyyy-MM-dd HH:mm:ss on every read, giving null when they don't parse.
 */
package pellezo.schoolms.model;

import java.util.Date;

public class MSReport extends MSObject {
    private String id_report, name, creation_date, release_date, file;

    public String getId_report() {
        return id_report;
    }

    public String getName() {
        return name;
    }

    public Date getCreation_date() {
        return getDate(creation_date);
    }
    
    public Date getRelease_date() {
        return getDate(release_date);
    }

    public String getFile() {
        return file;
    }
}
