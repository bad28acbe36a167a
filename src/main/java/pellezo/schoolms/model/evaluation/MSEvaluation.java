/*
 * Groups a module's evaluation types, each with its weekly evaluations, together with a summary of
 * class evaluations for the module.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSModule;
import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSEvaluation extends MSObject {

    private String module;
    private String id_module;
    /**
     * Each entry is one type whose current and last week evaluations are found by
     * MSEvaluationType.
     */
    private List<MSEvaluationType> evaluation_type;
    private MSClassEvaluationByModule classEvals;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getId_module() {
        return id_module;
    }

    public void setId_module(String id_module) {
        this.id_module = id_module;
    }

    public List<MSEvaluationType> getEvaluation_type() {
        return evaluation_type;
    }

    public void setEvaluation_type(List<MSEvaluationType> evaluation_type) {
        this.evaluation_type = evaluation_type;
    }

    /**
     * Creates a fresh MSModule from the current id and name on each call, so earlier calls to
     * setModule or setId_module are reflected.
     */
    public MSModule getMsModule() { return new MSModule(this.id_module, this.module); }

    public MSClassEvaluationByModule getClassEvals() { return classEvals; }

}
