/*
 * Holds one absence record: its id, date, absent flag, class room and the ids of the students
 * concerned. It also exposes a list of MSStudent objects through getStudents.
 */
package pellezo.schoolms.model;

import java.util.List;

public class MSAbsence extends MSObject{
	private String id;
    private String date;
    private int absent;
    private List<String> id_students;
    private String class_room;
    
    /**
     * No setter here assigns this package-private list, so getStudents returns whatever filled it,
     * or null.
     */
    List<MSStudent> students;
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setId_students(List<String> id_students) {
		this.id_students = id_students;
	}
	public void setAbsent(int absent) {
		this.absent = absent;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getClass_room() {
		return class_room;
	}
	public List<MSStudent> getStudents() {
		return students;
	}
        
    
}
