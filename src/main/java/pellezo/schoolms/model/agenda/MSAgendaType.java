package pellezo.schoolms.model.agenda;

/**
 * The kinds of agenda content, by the type text the server gives each content.
 */
public enum MSAgendaType {
    LESSON("lesson"),
    HOMEWORK("homework"),
    EXAM("exam");

    /**
     * These texts must equal the server's type strings; changing one makes getContentByType stop
     * finding it.
     */
    private String type;

    MSAgendaType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
