/*
 * Read-only holder of a module name, an entity id and that module's exams with student notes; only
 * getters are declared.
 */
package pellezo.schoolms.model.note;

import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSModuleWithExams extends MSObject{
	String module,id_entity;
	List<MSExamWithStudentsNote> exams;
	public String getId_entity() {
		return id_entity;
	}
	public String getModule() {
		return module;
	}
	
	public List<MSExamWithStudentsNote> getExams() {
		return exams;
	}
	
	
}
