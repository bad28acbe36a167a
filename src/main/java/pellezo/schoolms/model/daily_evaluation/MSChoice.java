/*
 * Represents one answer option of a daily evaluation criterion, turning its integer type and
 * selection flags into booleans through MSChoiceType.
 */
package pellezo.schoolms.model.daily_evaluation;

public class MSChoice {

    private String choice;
    private String content;
    private String photo;
    private int selected;
    private int type;

    public String getChoice() {
        return choice;
    }

    public String getPhoto() { return photo; }

    /**
     * Maps the raw int through getChoiceType, so any value other than 0 or 1 reads as CHEKBOX.
     */
    public MSChoiceType getType() { return MSChoiceType.getChoiceType(this.type); }

    public boolean isText() {
        return this.getType().equals(MSChoiceType.TEXT);
    }

    public boolean isCheckbox() { return this.getType().equals(MSChoiceType.CHEKBOX); }

    /**
     * Only 1 counts as selected; 0 or any other value reads as false.
     */
    public boolean isSelected() { return this.selected == 1; }

    public String getContent() { return this.content; }

}
