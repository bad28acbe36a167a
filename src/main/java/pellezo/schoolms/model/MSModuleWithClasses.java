/*
 * Holds a module's id and name together with its classes and their evaluations.
 */
package pellezo.schoolms.model;

import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;

import java.util.List;

public class MSModuleWithClasses extends MSObject {
    private String id_module;
    private String module;

    private List<MSClassWithEvaluations> classes;

    public String getModule() {
        return module;
    }

    public String getId_module() {
        return id_module;
    }

    public List<MSClassWithEvaluations> getClasses() {
        return classes;
    }
    
    /**
     * Builds a fresh MSModule with the same id and name, so it equals any other MSModule for this
     * module. The classes list is not carried into the new object.
     */
    public MSModule getMsModule(){
    	return new MSModule(id_module, module);
    }
}
