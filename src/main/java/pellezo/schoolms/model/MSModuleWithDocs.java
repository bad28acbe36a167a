/*
 * Pairs a module's id and name with its list of MSDocument entries, all exposed through getters
 * only.
 */
package pellezo.schoolms.model;

import java.util.List;

public class MSModuleWithDocs extends MSObject {
    String id_module;
    String module;

    List<MSDocument> docs;

    public String getId_module() {
        return id_module;
    }

    public String getModule() {
        return module;
    }

    public List<MSDocument> getDocs() {
        return docs;
    }
}
