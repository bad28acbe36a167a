package pellezo.schoolms.model.agenda;

import pellezo.schoolms.model.MSObject;

import java.util.List;

/**
 * The agenda contents of one module (of one class, id_entity) for a day.
 */
public class MSAgendaModuleContents extends MSObject {
    private String id_module, module, id_entity;
    private List<MSAgendaContent> contents;

    public String getId_module() {
        return id_module;
    }

    public String getModule() {
        return module;
    }

    public String getId_entity() {
        return id_entity;
    }

    public List<MSAgendaContent> getContents() {
        return contents;
    }

    /**
     * The first content of the given type, or null when there is none (or no contents at all).
     */
    public MSAgendaContent getContentByType(MSAgendaType type) {
        // No contents at all gives null, the same as no match.
        if (contents != null) {
            for (MSAgendaContent content : contents) {
                // type.getType() is on the left, so a content with a null type just does not
                // match; a null type argument throws.
                if (type.getType().equals(content.getType()))
                    return content;
            }
        }
        return null;
    }
}
