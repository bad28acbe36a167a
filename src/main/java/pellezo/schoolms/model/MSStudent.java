/*
 * Models a student with overlapping id, name and class fields. Date text in yyyy-MM-dd form
 * becomes Date objects through getBirthdate, getDate and getAbsenceDays, and each yields null for
 * text that does not parse. getFirstPlusLastName prefers the two separate names over the stored
 * combined one.
 */
package pellezo.schoolms.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MSStudent extends MSObject {
    String id, birthdate, sex, first_name, last_name, class_room, firstPlusLastName, date, student_name, name, class_name,activated;
    /**
     * Plain ints, so they read 0 rather than null when unset.
     */
    int age, absent;
    String id_class;

    List<String> tel_numbers, absence;
    String brother_name;
    /**
     * A boxed Boolean, so it can be null as well as true or false; callers that unbox it must
     * allow for null.
     */
    Boolean supervised;
    String id_student;
    int has_daily_eval;

    public String getId_student() {
        return id_student;
    }

    public void setId_student(String id_student) {
        this.id_student = id_student;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Date getBirthdate() {
        return getDay(birthdate);
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getClass_room() {
        return class_room;
    }

    public void setClass_room(String class_room) {
        this.class_room = class_room;
    }

    /**
     * When both parts are present it joins them with a space, so "A" and "B" give "A B". If either
     * part is null, it returns the stored firstPlusLastName, which may itself be null.
     */
    public String getFirstPlusLastName() {
        if((first_name != null && last_name != null))
            return first_name + " " + last_name;
        return firstPlusLastName;
    }

    public void setFirstPlusLastName(String firstPlusLastName) {
        this.firstPlusLastName = firstPlusLastName;
    }

    public Date getDate() {
        return getDay(date);
    }

    public void setDate(String date) {
        this.date = date;
    }
    
    public String getActivated() {
        return activated;
    }

    public void setActivated(String activated) {
        this.activated = activated;
    }
    

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public List<String> getTel_numbers() {
        return tel_numbers;
    }

    public String getBrother_name() {
        return brother_name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAbsence() {
        return absence;
    }

    public int getAbsent() {
        return absent;
    }

    public void setAbsent(int absent) {
        this.absent = absent;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setSupervised(Boolean supervised) {
        this.supervised = supervised;
    }

    public Boolean getSupervised() {
        return supervised;
    }

    /**
     * Precondition: absence must be non-null. An entry that does not parse adds null, so the
     * result always keeps the size and order of absence.
     */
    public List<Date> getAbsenceDays() {
        List<Date> absenceDays = new ArrayList<>();

        for (String day : absence) {
            absenceDays.add(getDay(day));
        }

        return absenceDays;
    }

    public String getId_class() {
        return id_class;
    }

    public void setHas_daily_eval(int has_daily_eval) {
        this.has_daily_eval = has_daily_eval;
    }

    /**
     * True only for exactly 1; the default 0, or any other value, gives false.
     */
    public boolean hasDailyEval()
    {
        return has_daily_eval == 1;
    }

}
