/*
 * Read-only view of a finished survey: its id, content text, a list of per-answer results and a
 * date string that getDate converts through the inherited getDay helper, with no setters at all.
 */
package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.List;

public class MSAchievedSurvey extends MSObject {
    private String                   id_survey;
    private String                   content;
    private List<MSSurveyResult>     results;
    private String                   date;

    public String getId_survey() {
        return id_survey;
    }

    public String getContent() {
        return content;
    }

    public List<MSSurveyResult> getResults() {
        return results;
    }

    public Date getDate() {
        return getDay(date);
    }
}
