package pellezo.schoolms.model;

import java.util.Date;
import java.util.List;

/**
 * A student together with its parents (tel_numbers holds the parents, each with a phone number);
 * birthdate and date are kept as strings and parsed on read.
 */
public class MSStudentWithParents extends MSObject {
    /**
     * firstPlusLastName is only the fallback; first_name and last_name win when both are set.
     */
    private String id_student, first_name, last_name, firstPlusLastName, class_room, birthdate, activated, date;
    private List<MSParent> tel_numbers;

    public String getId_student() {
        return id_student;
    }

    public void setId_student(String id_student) {
        this.id_student = id_student;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * Builds "first last" only when both parts are set; otherwise it falls back to the stored
     * firstPlusLastName.
     */
    public String getFirstPlusLastName() {
        // E.g. "Ana" and "Diaz" give "Ana Diaz"; with only one part set, the stored value is
        // returned, even when it is null.
        if (first_name != null && last_name != null)
            return first_name + " " + last_name;
        return firstPlusLastName;
    }

    public String getClass_room() {
        return class_room;
    }

    public Date getBirthdate() {
        // Goes through getDay, while date below goes through getDate; keep each field with its own
        // parser.
        return getDay(birthdate);
    }

    /**
     * "1" when the mobile service is activated for this student.
     */
    public String getActivated() {
        return activated;
    }

    /**
     * Date and time of the last message about this student; null when there is none.
     */
    public Date getDate() {
        return getDate(date);
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<MSParent> getTel_numbers() {
        return tel_numbers;
    }
}
