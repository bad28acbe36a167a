/*
 * Pairs an MSNew message with a list of target ids. The ids can be set here but not read back.
 */
package pellezo.schoolms.model;

import pellezo.schoolms.model.survey.MSNew;

import java.util.ArrayList;

public class MSMessage  extends MSObject {
    private ArrayList<String> ids;
    private MSNew message;

    public MSNew getMessage() {
        return message;
    }

    public void setMessage(MSNew message) {
        this.message = message;
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }
}
