package pellezo.schoolms.model.note;

import pellezo.schoolms.model.MSObject;

/**
 * One student's mark on an exam with a comment; a negative note means the student is not marked.
 */
public class MSStudentNote extends MSObject {
	private String id, id_exam, id_student, comment;
	/**
	 * A negative note, e.g. -1, means not marked, so averages must skip values below zero; 0 is a
	 * real mark.
	 */
	private double note;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId_exam() {
		return id_exam;
	}
	public void setId_exam(String id_exam) {
		this.id_exam = id_exam;
	}
	public String getId_student() {
		return id_student;
	}
	public void setId_student(String id_student) {
		this.id_student = id_student;
	}
	public double getNote() {
		return note;
	}
	public void setNote(double note) {
		this.note = note;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
