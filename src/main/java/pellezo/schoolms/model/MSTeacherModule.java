/*
 * Adds one module's name and id to a teacher, plus a date kept as text that getDate parses as a
 * full timestamp, giving null on failure.
 */
package pellezo.schoolms.model;

import java.util.Date;

public class MSTeacherModule extends MSTeacher
{
	String module, id_module, date;

	public String getModule() {
		return module;
	}

	public String getId_module() {
		return id_module;
	}
	
	public void setModule(String module) {
		this.module = module;
	}

	public Date getDate() {
		return getDate(date);
	}

	public void setDate(String date) {
		this.date = date;
	}
	
}
