/*
 * Numbers the months 1 to 12 with French names; UNKNOWN holds 0 and also answers any id that is
 * not matched.
 */
package pellezo.schoolms.model.payment;

public enum MSMonth {
	UNKNOWN("",0),
	 JANUARY("Janvier",1),
	FEBRUARY("Fevrier",2),
	MARCH("Mars",3),
	APRIL("Avril",4),
	MAY("Mai",5),
	JUNE("Juin",6),
	JULY("Juillet",7),
	AUGUST("Aout",8),
	SEPTEMBER("Septembre",9),
	OCTOBER("Octobre",10),
	NOVEMBER("Novembre",11),
	DECEMBER("D\u00e9cembre",12);
	private String name;
	private int id;
	private MSMonth(String name, int id){
		this.name = name;
		this.id = id;
	}
	public int getId() {
		return id;
	}
	/**
	 * Changes the shared enum constant itself, so every later getMonth lookup sees the new id.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Scans the constants in order and returns the first one with this id, e.g. 3 gives MARCH and
	 * 13 gives UNKNOWN.
	 */
	public static MSMonth getMonth(int id){
		for(MSMonth m : MSMonth.values()){
			if(m.getId() == id)
				return m;
		}
		return UNKNOWN;
	}
	
}
