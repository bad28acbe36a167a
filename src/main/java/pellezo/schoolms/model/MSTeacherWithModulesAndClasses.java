/*
 * Extends a teacher with a list of modules, each carrying its classes, and a list of evaluation
 * templates that can be replaced through its setter.
 */
package pellezo.schoolms.model;

import pellezo.schoolms.model.evaluation.MSTemplate;

import java.util.List;

public class MSTeacherWithModulesAndClasses extends MSTeacher
{
    List<MSModuleWithClasses> modules;


    public List<MSModuleWithClasses> getModules() {
        return modules;
    }
    
    public List<MSTemplate> getEvaluation_templates() {
		return evaluation_templates;
	}

	public void setEvaluation_templates(List<MSTemplate> evaluation_templates) {
		this.evaluation_templates = evaluation_templates;
	}

	List<MSTemplate> evaluation_templates;
}
