package pellezo.schoolms.model.forum;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

/**
 * A forum thread as posted by its author (pseudo); total_size is the comment count as text, and
 * date is kept as a string and parsed on read.
 */
public class MSForumThread extends MSObject {
	/**
	 * id and id_forum_thread are separate fields; only id has a setter.
	 */
	private String id, id_forum_thread, title, content, pseudo, date, total_size;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId_forum_thread() {
		return id_forum_thread;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public Date getDate() {
		return getDate(date);
	}
	/**
	 * Text, so parse before comparing: as strings "9" sorts after "10".
	 */
	public String getTotal_size() {
		return total_size;
	}
}
