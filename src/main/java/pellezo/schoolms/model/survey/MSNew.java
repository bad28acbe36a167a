/*
 * Carries one news item or message with its audience flags, sender and receiver ids, names, photos
 * and a PDF flag. Flags such as for_parent, for_prof, from_admin, sent and checked are kept as
 * Strings, not booleans, so their encoding depends on whoever fills them. Only getDate converts
 * anything, passing the raw date text to the inherited getDate helper, while the sibling survey
 * classes use getDay for the same kind of field. Getters and setters do not come in pairs for
 * every field.
 */
package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.store.MSStoreImg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MSNew extends MSObject {

    private  String     id_news;
    private  String     sent;
    private  String     title;
    private  String     message;
    private  String     date;
    private  String     id_message;
    private  String     for_parent;
    private  String     for_prof;
    private  String     from_admin;
    private  String     checked;
    private  String     id_student;
    private  String     id_class;
    /**
     * id_year is public while every other field is private, so code can read or write it directly
     * without an accessor.
     */
    public  String      id_year;
    private  String     id_prof;
    private  String     id_teacher;
    private  String     teacher_name;
    private  String     id_receiver;
    private  String     student_name;
    private  String     id;

    /**
     * src_photos, srcs and ids are write-only here, having setters but no getters, while photos
     * has a getter but no setter.
     */
    private  List<String>   src_photos;
    private  List<String>   srcs;

    private  List<MSStoreImg> photos;
    private  ArrayList<String> ids;

    /**
     * Stays false after the no-argument constructor until setHasPdf changes it.
     */
    private boolean hasPdf;

    public MSNew() { }

    public String getId_news() {
        return id_news;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Date getDate() { return getDate(date); }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFor_parent() {
        return for_parent;
    }

    public void setFor_parent(String for_parent) {
        this.for_parent = for_parent;
    }

    public String getFor_prof() {
        return for_prof;
    }

    public void setFor_prof(String for_prof) {
        this.for_prof = for_prof;
    }

    public String getId_message() {
        return id_message;
    }

    public void setId_message(String id_message) {
        this.id_message = id_message;
    }

    public String getFrom_admin() {
        return from_admin;
    }

    public void setFrom_admin(String from_admin) {
        this.from_admin = from_admin;
    }

    public void setId_student(String id_student) {
        this.id_student = id_student;
    }

    public String getId_teacher() {
        return id_teacher;
    }

    public String getId_prof() {
        return id_prof;
    }

    public void setId_teacher(String id_teacher) {
        this.id_teacher = id_teacher;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public void setId_receiver(String id_receiver) {
        this.id_receiver = id_receiver;
    }

    public String getId_student() {
        return id_student;
    }

    public String getChecked() {
        return checked;
    }

    public String getStudent_name() {
        return student_name;
    }

    /**
     * The caller's ArrayList is stored by reference, so later changes to it are seen through this
     * object.
     */
    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public void setId_class(String id_class) {
        this.id_class = id_class;
    }

    public String getId_class() {
        return id_class;
    }


    public List<MSStoreImg> getPhotos() {
        return photos;
    }

    public void setSrc_photos(List<String> src_photos) {
        this.src_photos = src_photos;
    }

    public void setSrcs(List<String> srcs) {
        this.srcs = srcs;
    }

    /**
     * Named hasPdf instead of isHasPdf or getHasPdf, so tools that look for JavaBeans-style
     * getters will not treat it as a property accessor.
     */
    public boolean hasPdf() {
        return hasPdf;
    }

    public void setHasPdf(boolean hasPdf) {
        this.hasPdf = hasPdf;
    }
}
