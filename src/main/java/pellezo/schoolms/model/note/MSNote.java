/*
 * Extends MSExam with a student's numeric note, a comment, and min and max values kept as strings;
 * only getters are added.
 */
package pellezo.schoolms.model.note;

public class MSNote extends MSExam{
	private double note;
	private String comment;
	String max,min;
	
	
	
	public double getNote() {
		return note;
	}
	
	public String getComment() {
		return comment;
	}
	
	
	
	public String getMin() {
		return min;
	}

	
	public String getMax() {
		return max;
	}

	
	
	

	
	
}
