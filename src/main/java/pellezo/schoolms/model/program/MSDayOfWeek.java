/*
 * Numbers the weekdays from Monday 1 to Sunday 7 with French names; UNKOWN holds 0.
 */
package pellezo.schoolms.model.program;

public enum MSDayOfWeek {
	UNKOWN("",0),
	MONDAY("Lundi",1),
	TUESDAY("Mardi",2),
	WEDNESDAY("Mercredi",3),
	THURSDAY("Jeudi",4),
	FRIDAY("Vendredi",5),
	SATURDAY("Samedi",6),
	SUNDAY("Dimanche",7);
	
	private String day;
	private int day_number;
	
	public String getDay() {
		return day;
	}
	
	public int getDay_number() {
		return day_number;
	}
	
	private MSDayOfWeek(String day, int day_number) {
		this.day = day;
		this.day_number = day_number;
	}
	
	/**
	 * Returns the constant whose day_number matches, e.g. 5 gives FRIDAY; 0 or any number outside
	 * 1 to 7 gives UNKOWN.
	 */
	public static MSDayOfWeek getDayOfWeek(int day_number){
		for(MSDayOfWeek day : MSDayOfWeek.values()){
			if(day.getDay_number() == day_number)
				return day;
		}
		return UNKOWN;
	}
}
