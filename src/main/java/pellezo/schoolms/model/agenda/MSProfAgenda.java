package pellezo.schoolms.model.agenda;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

/**
 * The agenda a teacher (for a class entity) or a supervisor (for a class) posts for one date.
 */
public class MSProfAgenda extends MSObject {
    /**
     * Write-only: there are no getters, so the fields are only read by code that reads them
     * directly.
     */
    private String id, id_entity, id_class, lesson, homework, exam;
    /**
     * Held as a Date, unlike the string dates of the other models.
     */
    private Date date;

    public void setId(String id) {
        this.id = id;
    }

    public void setId_entity(String id_entity) {
        this.id_entity = id_entity;
    }

    public void setId_class(String id_class) {
        this.id_class = id_class;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public void setExam(String exam) {
        this.exam = exam;
    }
}
