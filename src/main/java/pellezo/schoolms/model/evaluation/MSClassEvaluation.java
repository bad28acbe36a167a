/*
 * Links a module and an entity to the teacher's class evaluation for them, exposed only through
 * getters.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

public class MSClassEvaluation extends MSObject {

    private String id_module;
    private String module;
    private String id_entity;
    /**
     * Nested evaluation carrying the week date as text, a validated value and the per-student
     * evaluations.
     */
    private MSTeacherClassEval evaluation;

    public String getId_entity() {
        return id_entity;
    }

    public String getModule() {
        return module;
    }

    public String getId_module() {
        return id_module;
    }

    public MSTeacherClassEval getEvaluation() {
        return evaluation;
    }
}
