/*
 * Carries a notification's parameters as text fields, almost all read-only, and turns two of them
 * into Date objects when read. The date field is exposed twice: getDay parses it as yyyy-MM-dd,
 * while getDate returns the raw string. date_creation is parsed as a full timestamp, and a field
 * that fails to parse yields null.
 */
package pellezo.schoolms.model;

import java.util.Date;

public class MSNotifParams extends MSObject {
    private String id_module, id_entity, id_class, from_parent, id_student, id_prof, date, code, content, id_parent, for_parent, for_prof, student_name, date_creation, id, id_message, id_store_item, class_name,module_name,teacher_name,id_report,name;

    public String getId_module() {
        return id_module;
    }

    public String getId_entity() {
        return id_entity;
    }

    public String getId_class() {
        return id_class;
    }

    public String getFrom_parent() {
        return from_parent;
    }

    public String getId_student() {
        return id_student;
    }

    public String getId_prof() {
        return id_prof;
    }

    /**
     * Parsing stops after the leading yyyy-MM-dd part, so a value with a time suffix still gives
     * that day at midnight.
     */
    public Date getDay() {
        return getDay(date);
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getId_parent() {
        return id_parent;
    }

    public String getFor_parent() {
        return for_parent;
    }

    public String getFor_prof() {
        return for_prof;
    }

    public String getStudent_name() {
        return student_name;
    }

    public Date getDate_creation() {
        return getDate(date_creation);
    }

    public String getId() {
        return id;
    }

    public String getId_message() {
        return id_message;
    }

    /**
     * id_message is the only field here with a setter.
     */
    public void setId_message(String id_message) {
        this.id_message = id_message;
    }

    public String getId_store_item() {
        return id_store_item;
    }

    public String getClass_name() 
    {
        return class_name;
    }

    public String getModule_name() 
    {
        return module_name;
    }

    public String getTeacher_name() 
    {
        return teacher_name;
    }

    public String getId_report() {
        return id_report;
    }

	public String getName() {
		return name;
	}

	/**
	 * Takes no parameter, so it overloads rather than overrides the inherited getDate(String), and
	 * it returns the unparsed text.
	 */
	public String getDate() {
		return date;
	}

    
    
}
