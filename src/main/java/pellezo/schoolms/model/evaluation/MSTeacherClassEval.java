/*
 * Holds a teacher's evaluation for one week: the week date as text, a validated value and the
 * per-student evaluations.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.List;

public class MSTeacherClassEval extends MSObject {

    private String date_week; //this info comes as string
    private String validated;
    private List<MSStudentEvaluation> evals;

    public String getDate_week() {
        return date_week;
    }

    /**
     * Takes no argument and parses date_week with the inherited getDay(String) on each call, so a
     * later setDate_week changes the result.
     */
    public Date getDay(){
        return  this.getDay(this.date_week);
    }

    public void setDate_week(String date_week) {
        this.date_week = date_week;
    }

    public String getValidated() {
        return validated;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }

    public List<MSStudentEvaluation> getEvals() {
        return evals;
    }

    public void setEvals(List<MSStudentEvaluation> evals) {
        this.evals = evals;
    }
}
