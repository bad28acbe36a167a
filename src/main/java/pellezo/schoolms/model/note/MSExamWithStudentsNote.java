/*
 * Groups one exam with the list of its student notes, plus a module name and a row index, all kept
 * as plain values behind accessors.
 */
package pellezo.schoolms.model.note;

import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSExamWithStudentsNote extends MSObject{
	MSExam exam;
	List<MSStudentNote> notes;
	/**
	 * Stays 0 until setRowIndex is called.
	 */
	private int rowIndex;
	String module;
	public MSExam getExam() {
		return exam;
	}
	public void setExam(MSExam exam) {
		this.exam = exam;
	}
	public List<MSStudentNote> getNotes() {
		return notes;
	}
	public void setNotes(List<MSStudentNote> notes) {
		this.notes = notes;
	}
	
	public void setRowIndex(int rowIndex){
		this.rowIndex = rowIndex;
	}
	
	public int getRowIndex(){
		return rowIndex;
	}
	
	
	public void setModule(String module) {
		this.module = module;
	}
	public String getModule() {
		return module;
	}
	
	
}
