/*
 * Write-only record linking a response id to a survey and one survey item; all three ids are set
 * through setters and no getter exists here.
 */
package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;

public class MSSurveyResponse extends MSObject {
    private String id;
    private String id_survey;
    private String id_survey_item;

    public void setId(String id) {
        this.id = id;
    }

    public void setId_survey(String id_survey) {
        this.id_survey = id_survey;
    }

    public void setId_survey_item(String id_survey_item) {
        this.id_survey_item = id_survey_item;
    }
}
