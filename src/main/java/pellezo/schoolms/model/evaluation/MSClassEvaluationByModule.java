/*
 * Holds score counts for one module, split into a current list and a last list of
 * MSCountEvalByScore entries.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSModule;
import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSClassEvaluationByModule extends MSObject {

    private String module;
    private String id_module;
    private List<MSCountEvalByScore> current;
    private List<MSCountEvalByScore> last;

    public String getModule() {
        return this.module;
    }

    /**
     * Builds a new MSModule from the id and name on every call, so changes made to the returned
     * object do not reach these fields.
     */
    public MSModule getMsModule() { return new MSModule(this.id_module, this.module); }

    public List<MSCountEvalByScore> getCurrent() {
        return current;
    }

    public List<MSCountEvalByScore> getLast() {
        return last;
    }

}
