/*
 * Enumerates the two kinds of choice and maps raw integer codes to them.
 */
package pellezo.schoolms.model.daily_evaluation;

public enum  MSChoiceType {

    TEXT(0),
    CHEKBOX(1);

    private int type;

    MSChoiceType(int type){
        this.type = type;
    }

    public int getType(){return this.type;}

    /**
     * Searches values() in order; an unmatched code such as 7 falls back to CHEKBOX rather than
     * null.
     */
    public static MSChoiceType getChoiceType(int type){
        for (MSChoiceType choiceType : MSChoiceType.values()) {
            if (choiceType.getType() == type) {
                return choiceType;
            }
        }
        return CHEKBOX;
    }

}
