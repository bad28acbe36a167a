/*
 * Holds an evaluation template's id and its text, exposed only through getters.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

public class MSTemplate extends MSObject {

    String id_eval_template;
    String template;

    public String getId_eval_template(){
        return this.id_eval_template;
    }

    public String getTemplate() {
        return template;
    }
}
