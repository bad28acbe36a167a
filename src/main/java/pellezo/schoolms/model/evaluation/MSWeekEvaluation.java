package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

/**
 * A student's evaluation score and comment for one week; week is "current" or "last" for the two
 * latest weeks, and date is kept as a string and parsed on read.
 */
public class MSWeekEvaluation extends MSObject {
    private String week, comment, date;
    /**
     * An int, unlike the text scores elsewhere; it reads 0 when nothing sets it.
     */
    private int score;

    public String getWeek() {
        return week;
    }

    public int getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        // Parsed with getDay on every call.
        return getDay(date);
    }
}
