package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;

/**
 * One choice of a survey with its vote count, kept as text; rowIndex is the row it is shown in
 * and is not sent by the server.
 */
public class MSSurveyItem extends MSObject {
    private String id_survey_item;
    private String item;
    private String count;
    /**
     * Set by the app for display; it stays 0 until setRowIndex is called.
     */
    private int rowIndex;

    public String getId_survey_item() {
        return id_survey_item;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Vote count as text; parse it before summing or computing shares.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
