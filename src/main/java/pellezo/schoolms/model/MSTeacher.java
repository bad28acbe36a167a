package pellezo.schoolms.model;

import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;

import java.util.List;

/**
 * A teacher, supervisor, coordinator, director or bus driver as returned by different API calls,
 * so different calls fill different fields. type is the staff role ("admin", "teacher",
 * "supervisor", "coordinator"), type_role tells a driver apart.
 */
public class MSTeacher extends MSObject {
    /**
     * Different calls fill different fields, so any getter may return null depending on which call
     * produced this object.
     */
    private String id, id_prof, first_name, last_name, firstPlusLastName, teacher_name, pseudo, sex;
    /**
     * email and mail are separate fields for the address; check both when the producing call is
     * unknown.
     */
    private String email, mail, tel_number, code, sms_code, loginId, login, admin, type, type_role;
    private String salary, currency, id_bus;
    /**
     * A primitive, so it reads 0 when nothing sets it.
     */
    private int sms_status;
    private List<MSClassWithEvaluations> classes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_prof() {
        return id_prof;
    }

    public void setId_prof(String id_prof) {
        this.id_prof = id_prof;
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

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    /**
     * "1" for male, "0" for female.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The profile updates send the address as mail.
     */
    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    /**
     * The registration code received by SMS, sent back to register.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getSms_code() {
        return sms_code;
    }

    public int getSms_status() {
        return sms_status;
    }

    public String getLoginId() {
        return loginId;
    }

    /**
     * login and loginId are separate fields; do not assume one mirrors the other.
     */
    public String getLogin() {
        return login;
    }

    public String getAdmin() {
        return admin;
    }

    public String getType() {
        return type;
    }

    /**
     * Check type_role, not type, to tell a driver apart.
     */
    public String getType_role() {
        return type_role;
    }

    /**
     * Kept as text with its currency in a separate field; parse it before any arithmetic.
     */
    public String getSalary() {
        return salary;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId_bus() {
        return id_bus;
    }

    /**
     * The classes a supervisor follows.
     */
    public List<MSClassWithEvaluations> getClasses() {
        // Returns the list itself, not a copy.
        return classes;
    }
}
