package pellezo.schoolms.model.store;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

/**
 * A reservation of a store item, by who made it (name); status is "0" pending, "1" confirmed or
 * "2" cancelled, and counts and dates are kept as text.
 */
public class MSStoreReservation extends MSObject {
    private String id, id_reservation, name, number_reservations, status, date_reservation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_reservation() {
        return id_reservation;
    }

    public String getName() {
        return name;
    }

    /**
     * Text; parse before adding, since "2" + "3" gives "23".
     */
    public String getNumber_reservations() {
        return number_reservations;
    }

    /**
     * Compare as text, e.g. "1".equals(getStatus()) for confirmed.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDate_reservation() {
        // Parsed with getDay on every call.
        return getDay(date_reservation);
    }
}
