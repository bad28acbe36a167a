package pellezo.schoolms.model.program;

import pellezo.schoolms.model.MSObject;

/**
 * A teacher's note on a program slot, sent with the teacher's id.
 */
public class MSProgramNote extends MSObject {
	private String id, note;

	/**
	 * id is the teacher's id, not the slot's.
	 */
	public MSProgramNote(String id, String note) {
		this.id = id;
		this.note = note;
	}

	public String getId() {
		return id;
	}

	public String getNote() {
		return note;
	}
}
