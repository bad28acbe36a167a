package pellezo.schoolms.model.agenda;

import pellezo.schoolms.model.MSNotification;
import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.List;

/**
 * The agenda of one day, module by module; day is kept as a string and parsed on read. The
 * notification tells who last sent it, for the supervisor's agenda.
 */
public class MSAgenda extends MSObject {
    private String day;
    private List<MSAgendaModuleContents> moduleContents;
    private MSNotification notification;

    /**
     * Parses day on every call.
     */
    public Date getDay() {
        return getDay(day);
    }

    public List<MSAgendaModuleContents> getModuleContents() {
        return moduleContents;
    }

    public MSNotification getNotification() {
        return notification;
    }

    /**
     * The contents of the module with the given id, or null when the day has none for it.
     */
    public MSAgendaModuleContents findByModule(String id_module) {
        if (moduleContents != null) {
            for (MSAgendaModuleContents contents : moduleContents) {
                // The first match wins, so later entries with the same id are ignored; a null
                // id_module argument never matches.
                if (contents.getId_module() != null && contents.getId_module().equals(id_module))
                    return contents;
            }
        }
        return null;
    }
}
