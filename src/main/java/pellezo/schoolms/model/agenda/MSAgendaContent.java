package pellezo.schoolms.model.agenda;

import pellezo.schoolms.model.MSObject;

/**
 * One agenda entry of a module: its type ("lesson", "homework" or "exam") and its text.
 */
public class MSAgendaContent extends MSObject {
    private String type, content;

    /**
     * Compared with MSAgendaType.getType(), so the text must match exactly, case included.
     */
    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
