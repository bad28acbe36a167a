/*
 * One answer option's text paired with its count, both read-only here.
 */
package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;

public class MSSurveyResult extends MSObject {
    private String item;
    private int count;
    
    public int getCount() {
        return count;
    }

    public String getItem() {
        return item;
    }
}
