/*
 * Carries one bus position record through plain getters and setters; bus_id can be set but not
 * read back here.
 */
package pellezo.schoolms.model.bus_tracking;

import pellezo.schoolms.model.MSObject;

/**
 * A bus position; latitude and longitude travel as decimal strings, e.g. "34.4284951".
 */
public class MSLocation extends MSObject {
    private String id, bus_id, latitude, longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    /**
     * Stored unparsed, so a caller turns it into a number itself and must handle a null or
     * malformed value.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
