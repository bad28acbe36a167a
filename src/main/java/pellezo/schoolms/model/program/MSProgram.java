package pellezo.schoolms.model.program;

import pellezo.schoolms.model.MSObject;

import java.util.List;

/**
 * The timetable slots of one day of the week, by its number (Monday = 1, as MSDayOfWeek).
 */
public class MSProgram extends MSObject {
	/**
	 * Monday = 1; reads 0 when nothing sets it, which is no day.
	 */
	private int day_of_week;
	private List<MSProgramSLot> program;

	public int getDay_of_week() {
		return day_of_week;
	}

	public List<MSProgramSLot> getProgram() {
		return program;
	}
}
