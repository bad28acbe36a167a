/*
 * Holds one store entry as plain text fields plus lists of reservations and photos, extending
 * MSObject. Every scalar value, counts and price included, is kept as a String, so callers parse
 * numbers themselves. The two date getters pass their raw text to the inherited getDay helper and
 * return a Date instead of the string. Lists are stored and returned by reference without a copy,
 * so changes made through a returned list show up in this object.
 */
package pellezo.schoolms.model.store;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.List;

public class MSStoreItem extends MSObject {
    private String  id;
    private String  id_store_item;
    private String  title;
    private String  description;
    private String  date_creation;
    /**
     * Counts and price stay as unparsed text, and this class applies no numeric or range check to
     * them.
     */
    private String  number_items;
    private String  number_reservations;
    private String  price;
    private String  currency;
    private String  id_item;
    private String  number;
    private String  status;
    private String  id_reservation;
    private String  date_reservation;

    /**
     * A single src value kept alongside the photos list; the two are set independently and neither
     * updates the other.
     */
    private String  src;


    private List<MSStoreReservation> reservations;
    private List<MSStoreImg> photos;

    public String getId_store_item() {
        return id_store_item;
    }

    public void setId_store_item(String id_store_item) {
        this.id_store_item = id_store_item;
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

    /**
     * No setter exists for date_creation, so this class only exposes it after conversion through
     * getDay and never returns the raw string.
     */
    public Date getDate_creation() {
        return getDay(date_creation);
    }

    public String getNumber_items() {
        return number_items;
    }

    public void setNumber_items(String number_items) {
        this.number_items = number_items;
    }

    public String getNumber_reservations() {
        return number_reservations;
    }

    public void setNumber_reservations(String number_reservations) {
        this.number_reservations = number_reservations;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * currency, status, id_reservation, date_reservation and reservations have getters but no
     * setters in this class.
     */
    public String getCurrency() {
        return currency;
    }

    public List<MSStoreImg> getPhotos() {
        return photos;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }

    public void setPhotos(List<MSStoreImg> photos) {
        this.photos = photos;
    }

    public List<MSStoreReservation> getReservations() {
        return reservations;
    }

    public String getStatus() {
        return status;
    }

    public Date getDate_reservation() {
        return getDay(date_reservation);
    }

    public String getId_reservation() {
        return id_reservation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }


    public String getId_item() {
        return id_item;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
