/*
 * Holds one forum thread together with a list of its comments; both fields stay null until their
 * setters run, and the getters return the stored references.
 */
package pellezo.schoolms.model.forum;

import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSThreadWithComments extends MSObject{
	private MSForumThread thread;
	private List<MSForumComment> comments;
	public MSForumThread getThread() {
		return thread;
	}
	public void setThread(MSForumThread thread) {
		this.thread = thread;
	}
	public List<MSForumComment> getComments() {
		return comments;
	}
	public void setComments(List<MSForumComment> comments) {
		this.comments = comments;
	}
	

}
