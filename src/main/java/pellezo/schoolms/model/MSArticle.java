package pellezo.schoolms.model;

import pellezo.schoolms.model.store.MSStoreImg;

import java.util.Date;
import java.util.List;

/**
 * A school activity (article) with its photos; a document's photos are also shown as one. date is
 * kept as a string and parsed on read.
 */
public class MSArticle extends MSObject {
    private String id, title, content, date;
    private List<MSStoreImg> photos;

    /**
     * Arguments come in the order title, photos, date, content, id, not the field order; date must
     * be the raw text that getDate parses.
     */
    public MSArticle(String title, List<MSStoreImg> photos, String date, String content, String id) {
        this.title = title;
        this.photos = photos;
        this.date = date;
        this.content = content;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Parses the stored text on every call; the string itself is never changed.
     */
    public Date getDate() {
        return getDate(date);
    }

    public List<MSStoreImg> getPhotos() {
        return photos;
    }
}
