package pellezo.schoolms.model;

/**
 * Who sent an agenda notification and when, both as display text; dateString is null when none
 * was sent.
 */
public class MSNotification extends MSObject {
    private String teacher, dateString;

    public String getTeacher() {
        return teacher;
    }

    /**
     * Display text only; it is never parsed into a Date here.
     */
    public String getDateString() {
        return dateString;
    }
}
