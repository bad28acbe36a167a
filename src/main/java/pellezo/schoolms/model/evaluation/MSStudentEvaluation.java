/*
 * Holds one evaluation row as plain fields; every field has a getter, and all but student also
 * have a setter, so the student name is only read back, never set through this class.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

/**
 * One student's evaluation in a class entity; the score is kept as a string, so callers parse it.
 * student is the student's name.
 */
public class MSStudentEvaluation extends MSObject {
    private String id, id_eval, id_entity, id_student, student, score, comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_eval() {
        return id_eval;
    }

    public void setId_eval(String id_eval) {
        this.id_eval = id_eval;
    }

    public String getId_entity() {
        return id_entity;
    }

    public void setId_entity(String id_entity) {
        this.id_entity = id_entity;
    }

    public String getId_student() {
        return id_student;
    }

    public void setId_student(String id_student) {
        this.id_student = id_student;
    }

    public String getStudent() {
        return student;
    }

    public String getScore() {
        return score;
    }

    /**
     * Accepts any text, including null or non-numeric, with no checks, so whatever a caller stores
     * here is what later parses must cope with.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
