package pellezo.schoolms.model;

import pellezo.schoolms.model.store.MSStoreImg;

import java.util.Date;
import java.util.List;

/**
 * A class document: either a file (doc, e.g. a PDF) or a set of photos. type is set by the lists
 * that show it ("pdf", "img" or ""); date is kept as a string and parsed on read.
 */
public class MSDocument extends MSObject {
    /**
     * id_entity has a setter but no getter here, so only code that reads the field directly sees
     * it.
     */
    private String id, id_entity, title, doc, type, date;
    private List<MSStoreImg> photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_entity(String id_entity) {
        this.id_entity = id_entity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    /**
     * Null until something sets it, so compare with the constant first, e.g.
     * "pdf".equals(getType()).
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parses the text on every call; use getDateAsStr when the received text must be passed on
     * unchanged.
     */
    public Date getDate() {
        return getDate(date);
    }

    /**
     * The date as it was received, unparsed.
     */
    public String getDateAsStr() {
        return date;
    }

    public List<MSStoreImg> getPhotos() {
        return photos;
    }
}
