/*
 * Holds one daily evaluation: a date kept as text, a name, a done flag and its list of criteria.
 */
package pellezo.schoolms.model.daily_evaluation;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.List;

public class MSDailyEvaluation extends MSObject {

    private String date;
    private String name;
    private int done;
    private List<MSCriteria> criteria;

    /**
     * Parses the stored text with the inherited getDay on every call rather than caching a Date.
     */
    public Date getDate() { return this.getDay(this.date); }

    public String getName(){
        return this.name;
    }

    /**
     * Only the value 1 means done; 0 or any other value reads as not done.
     */
    public boolean isDone(){ return this.done == 1; }

    public List<MSCriteria> getCriteriaList() { return criteria; }

}
