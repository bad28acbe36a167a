/*
 * Groups one criterion's name, photo and choices, with an integer type read as QCS or QCM.
 */
package pellezo.schoolms.model.daily_evaluation;

import java.util.List;

public class MSCriteria {

    private String name;
    private String photo;
    private int type;
    private List<MSChoice> choices;

    public String getName() { return name; }

    public String getPhoto() { return photo; }

    /**
     * Type 0 gives QCS and type 1 gives QCM; any other value makes both checks false.
     */
    public boolean isQCS() { return this.type == 0; }

    public boolean isQCM() { return this.type == 1; }

    public List<MSChoice> getChoices() { return choices; }

}
