/*
 * Pairs a survey with a response string; survey has only a getter, so this class never assigns it.
 */
package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;

public class MSSurveyWithResponse extends MSObject {
    private MSSurvey survey;
    private String response;

    public MSSurvey getSurvey() {
        return survey;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
