package pellezo.schoolms.model.note;

import pellezo.schoolms.model.MSObject;

/**
 * An exam category by id and name.
 */
public class MSExamCategory extends MSObject {
	/**
	 * Read-only: there are no setters.
	 */
	private String id_exam_category, name;

	public String getId_exam_category() {
		return id_exam_category;
	}
	public String getName() {
		return name;
	}
	/**
	 * The name, so a spinner of categories shows it.
	 */
	@Override
	public String toString() {
		// Returns null when name is unset.
		return name;
	}
}
