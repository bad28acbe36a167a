/*
 * Describes one timetable slot: class, module, teacher, day, and start and end times held as
 * strings, plus a day number and an int tag. Times are cut to hours and minutes for display, and
 * getDuration parses both times to give the span as HH:mm. getMsModule builds a new MSModule from
 * the module id and name on every call.
 */
package pellezo.schoolms.model.program;

import pellezo.schoolms.model.MSModule;
import pellezo.schoolms.model.MSObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MSProgramSLot extends MSObject{
	private String class_name,module,id_module,note,prof,day,from_time,to_time,id_program,id;
	private int dayNumber,tag;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public void setId_program(String id_program) {
		this.id_program = id_program;
	}
	
	public String getId_program() {
		return id_program;
	}
	
	public String getFrom() {
		return getTimeWithoutSeconds(from_time);
	}
	public String getTo() {
		return getTimeWithoutSeconds(to_time);
	}
	
	/**
	 * Keeps only the first five characters of a longer string, e.g. "08:30:00" becomes "08:30";
	 * null and shorter strings pass through unchanged.
	 */
	private String getTimeWithoutSeconds(String time){
		return (time != null && time.length() > 5) ? time.substring(0, 5) : time;
	}
	
	public void setDay(String day) {
		this.day = day;
	}
	public String getDay() {
		return day;
	}
	
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public int getTag() {
		return tag;
	}
	public String getClass_name() {
		return class_name;
	}
	
	public String getModule() {
		return module;
	}
	public String getId_module() {
		return id_module;
	}
	
	public MSModule getMsModule(){
		return new MSModule(id_module, module);
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	public String getProf() {
		return prof;
	}
	
	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}
	
	public int getDayNumber() {
		return dayNumber;
	}
	
	public String getDuration() {
		// Parsing reads only the leading HH:mm, because DateFormat.parse does not need to consume
		// the whole text, so "08:30:00" parses as 08:30.
		DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
		String s = "";
		try{
			Date dateFrom = timeFormatter.parse(from_time);
			Date dateTo = timeFormatter.parse(to_time);
			
			long duration = dateTo.getTime() - dateFrom.getTime();
			
			// Example: 08:30 to 10:15 is 105 minutes, giving 1 hour and 45 minutes, formatted as
			// "01:45".
			long diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
			long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
			
			s = (diffInHours < 10 ? "0" + Long.toString(diffInHours) : Long.toString(diffInHours)) + ":" + (diffInMinutes < 10 ? "0" + Long.toString(diffInMinutes) : Long.toString(diffInMinutes));
		}catch(Exception ex){}
		return s;
	}
	
	
}
