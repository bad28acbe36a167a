/*
 * Maps the type strings "exam" and "partiel" to constants; any other string, including null,
 * resolves to UNKOWN.
 */
package pellezo.schoolms.model.note;

public enum MSExamType {
	UNKOWN(""),
	EXAM("exam"),
	PARTIEL("partiel");
	private String type;

	private MSExamType(String type) {
		this.type = type;
	}
	
	public String getType(){
		return type;
	}
	
	public static MSExamType getType(String type){
		for(MSExamType t : MSExamType.values()){
			if(t.getType().equals(type))
				return t;
		}
		return UNKOWN;
	}
	
}
