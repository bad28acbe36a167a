/*
 * Holds an id, a comment and a teacher id, written only through setters; this class has no
 * getters.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

public class MSEvaluationTemplate extends MSObject {

    String id;
    String comment;
    /**
     * Stored as an int, unlike the string ids used elsewhere in these models.
     */
    int id_teacher;

    public void setId(String id) {
        this.id = id;
    }

    public void setId_teacher(int id_teacher) {
        this.id_teacher = id_teacher;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
