package pellezo.schoolms.model;

import java.util.Date;

/**
 * A comment on a student for the director, with an optional photo path; creationDate is kept as a
 * string and parsed on read.
 */
public class MSComment extends MSObject {
    private String content, creationDate, photo;

    public String getContent() {
        return content;
    }

    /**
     * Parses creationDate on every call; there is no setter, so the text only changes from outside
     * this class's methods.
     */
    public Date getCreationDate() {
        return getDate(creationDate);
    }

    /**
     * Path under the static assets URL; null when the comment has no photo.
     */
    public String getPhoto() {
        return photo;
    }
}
