package pellezo.schoolms.model.forum;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

/**
 * A comment in a forum thread, by its author (pseudo); date is kept as a string and parsed on read.
 */
public class MSForumComment extends MSObject {
	/**
	 * id and id_comment are separate fields; only id has a setter.
	 */
	private String id, id_comment, id_forum_thread, content, pseudo, date;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId_comment() {
		return id_comment;
	}
	public String getId_forum_thread() {
		return id_forum_thread;
	}
	public void setId_forum_thread(String id_forum_thread) {
		this.id_forum_thread = id_forum_thread;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPseudo() {
		return pseudo;
	}
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}
	/**
	 * Parses the text on every call.
	 */
	public Date getDate() {
		return getDate(date);
	}
}
