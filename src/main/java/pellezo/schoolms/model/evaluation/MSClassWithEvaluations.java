/*
 * Describes a class with its name, room, student count, students and score counts. The module tag,
 * module id and last-item flag have setters, as does id_entity; the other fields have only
 * getters.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;

import java.util.List;

public class MSClassWithEvaluations extends MSObject {

    private String name;
    private String id_class;
    private String id_entity;
    private String class_room;
    /**
     * Public, so it can be read directly as well as through getCountStudents.
     */
    public int countStudents;
    private List<MSCountEvalByScore> evaluations;
    List<MSStudent> students;
    private String moduleTag;
    /**
     * Starts as false and stays so until setIsLastItem is called.
     */
    private boolean isLastItem;
    private String moduleId;

    public String getName() {
        return this.name;
    }

    public String getId_class() {
        return this.id_class;
    }

    public String getClass_room() {
        return this.class_room;
    }

    public String getId_entity(){
        return this.id_entity;
    }

    public void setId_entity(String id_entity) {
        this.id_entity = id_entity;
    }

    public int getCountStudents(){
        return this.countStudents;
    }

    public List<MSCountEvalByScore> getEvaluations() {
        return evaluations;
    }

    public List<MSStudent> getStudents() {
        return students;
    }

    public void setModuleTag(String tag){
        this.moduleTag=tag;
    }

    public String getModuleTag(){
        return this.moduleTag;
    }

    public void setIsLastItem(boolean isLast){
        this.isLastItem=isLast;
    }

    public boolean getIsLastItem(){
        return this.isLastItem;
    }

    public void setModuleId(String moduleId){
        this.moduleId=moduleId;
    }

    public String getModuleId(){
        return this.moduleId;
    }

    /**
     * Returns the class room text, so anything that shows this object through toString shows the
     * room, or null when it is unset.
     */
    public String toString(){
        return this.class_room;
    }
}
