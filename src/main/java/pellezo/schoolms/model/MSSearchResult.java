/*
 * Groups students and teachers into two separate lists, which can be read through getters only.
 */
package pellezo.schoolms.model;

import java.util.List;

public class MSSearchResult extends MSObject {
    private List<MSStudent> student;
    private List<MSTeacher> teacher;

    public List<MSStudent> getStudent() {
        return student;
    }

    public List<MSTeacher> getTeacher() {
        return teacher;
    }
}
