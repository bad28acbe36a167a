/*
 * Holds one parent's account data as plain fields with getters and setters and no logic of its
 * own. Identity, name, contact and sex fields can be both read and written, code can only be
 * written, and sms_code, sms_status, loginId and students can only be read, so nothing in this
 * class ever fills those four.
 */
package pellezo.schoolms.model;

import java.util.List;

/**
 * A parent account with its students; sms_status and sms_code come back from the SMS
 * registration step.
 */
public class MSParent extends MSObject {
    private String id, first_name, last_name, pseudo, sex, email, tel_number, code, sms_code, loginId;
    /**
     * An int, so it reads 0 until something sets it.
     */
    private int sms_status;
    private List<MSStudent> students;

    public String getId() {
        return id;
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

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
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

    public void setEmail(String email) {
        this.email = email;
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
     * Hands back the stored list itself, not a copy, so changes a caller makes show up in this
     * parent; null if never set.
     */
    public List<MSStudent> getStudents() {
        return students;
    }
}
