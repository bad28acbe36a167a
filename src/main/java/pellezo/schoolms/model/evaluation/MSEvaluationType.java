/*
 * Holds one evaluation type and its weekly evaluations, and picks out the current or last week by
 * its week label.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSEvaluationType extends MSObject {

    private String type;
    private List<MSWeekEvaluation> evaluations;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<MSWeekEvaluation> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<MSWeekEvaluation> evaluations) {
        this.evaluations = evaluations;
    }

    /**
     * Returns the first evaluation whose week equals "current", or null when none matches; a null
     * evaluations list, or a null week label reached before a match, throws NullPointerException.
     */
    public MSWeekEvaluation getCurrentEvaluation(){

        for (MSWeekEvaluation evaluation : this.evaluations){
            if (evaluation.getWeek().equals("current")) return evaluation;
        }

        return null;
    }

    /**
     * Same search for the label "last", with the same null cases.
     */
    public MSWeekEvaluation getLastEvaluation(){

        for (MSWeekEvaluation evaluation : this.evaluations){
            if (evaluation.getWeek().equals("last")) return evaluation;
        }

        return null;
    }

}
