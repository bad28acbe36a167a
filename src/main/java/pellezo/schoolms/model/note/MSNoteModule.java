/*
 * Read-only grouping of one module's name and id with two separate note lists, one for partiels
 * and one for exams.
 */
package pellezo.schoolms.model.note;

import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSNoteModule extends MSObject{
	private String module,id_module;
	private List<MSNote> partiels,exams;
	public String getModule() {
		return module;
	}
	public String getId_module() {
		return id_module;
	}
	public List<MSNote> getPartiels() {
		return partiels;
	}
	public List<MSNote> getExams() {
		return exams;
	}
	
	
}
