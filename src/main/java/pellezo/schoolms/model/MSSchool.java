/*
 * Read-only contact details of a school: name, phone number, email, comments, address, website,
 * and facebook and twitter values, all kept as plain strings.
 */
package pellezo.schoolms.model;

public class MSSchool extends MSObject {
    String school_name, phone_number, email, comments, address, web, facebook, twitter;

    public String getSchool_name() {
        return school_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getComments() {
        return comments;
    }

    public String getAddress() {
        return address;
    }

    public String getWeb() {
        return web;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }
}
