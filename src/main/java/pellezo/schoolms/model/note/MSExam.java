/*
 * Holds one exam's details, mostly as strings, plus an int max note, ratio and status codes. The
 * validated code drives the status checks: 1 means validated, 2 means validated and sent, and
 * either one counts as a validated exam. toString picks the type label that matches the default
 * locale's language.
 */
package pellezo.schoolms.model.note;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.Locale;

public class MSExam extends MSObject{
	private String id,name,exam,exam_comment,date,id_exam,type,id_exam_type,type_ar,type_fr,id_entity,id_exam_category,send_to_parents;
	/**
	 * validated is read as a status code where only 1 and 2 count as validated, so the default 0
	 * and any other value do not; allow_edit_validated_exam permits edits only when it is 1.
	 */
	private int max_note,ratio,validated,allow_edit_validated_exam;
	private Date date_value;
	
	public int getValidated() { return validated; }

	public void setSend_to_parents(String send_to_parents) {
		this.send_to_parents = send_to_parents;
	}

	
	
	
	
	public String getId_exam_type() {
		return id_exam_type;
	}

	public void setId_exam_type(String id_exam_type) {
		this.id_exam_type = id_exam_type;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getExam() {
		return exam;
	}

	public void setExam(String exam) {
		this.exam = exam;
	}

	public String getExam_comment() {
		return exam_comment;
	}

	public void setExam_comment(String exam_comment) {
		this.exam_comment = exam_comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId_exam() {
		return id_exam;
	}

	public void setId_exam(String id_exam) {
		this.id_exam = id_exam;
	}

	public String getType() {
		return type;
	}
	
	public String getType_ar() {
		return type_ar;
	}

	public String getType_fr() {
		return type_fr;
	}

	public void setType(String type) {
		this.type = type;
	}

	

	public int getMax_note() {
		return max_note;
	}

	public void setMax_note(int max_note) {
		this.max_note = max_note;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setDate_value(Date date_value) {
		this.date_value = date_value;
	}

	public Date getDate_value() {
		return date_value;
	}

	public void setId_entity(String id_entity) {
		this.id_entity = id_entity;
	}

	public String getId_entity() {
		return id_entity;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	

	public String getId_exam_category() {
		return id_exam_category;
	}

	public void setId_exam_category(String id_exam_category) {
		this.id_exam_category = id_exam_category;
	}

	/**
	 * Passes the raw date string to the getDay(String) helper inherited from MSObject; date_value
	 * is not used here.
	 */
	public Date getDay(){
		return getDay(date);
	}

	public boolean isValidated(){
		return validated == 1;
	}
	public boolean isValidatedAndSent(){
		return validated == 2;
	}
	
	/**
	 * For example, validated 2 makes isValidated false and isValidatedAndSent true, so this
	 * returns true.
	 */
	public boolean isValidatedExam(){
		return isValidated() || isValidatedAndSent();
	}
	
	
	public boolean isValidatedExamEditable(){
		return allow_edit_validated_exam == 1;
	}
	
	
	

	@Override
	public String toString() {
		// en gives type, ar gives type_ar, fr gives type_fr, and any other language falls back to
		// type; the result is null if the chosen field was never filled.
		return Locale.getDefault().getLanguage().equals("en") ? type : Locale.getDefault().getLanguage().equals("ar") ?type_ar : Locale.getDefault().getLanguage().equals("fr") ? type_fr : type;
	}
	
}
