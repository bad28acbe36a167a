/*
 * Describes one survey with its creator, content, item list, start and end dates, audience flags,
 * the current user's response and achievement state. Every scalar field is a String except
 * rowIndex, an int that is 0 until setRowIndex is called. The single date string can be read two
 * ways, through the inherited getDate or getDay helpers, while date_end has only a setter.
 */
package pellezo.schoolms.model.survey;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.List;

public class MSSurvey extends MSObject {
    private String                  id;
    private String                  id_creator;
    private String                  id_survey;
    private String                  content;
    private List<MSSurveyItem>      items;
    private String                  date;
    private String                  date_end;
    private String                  for_parent;
    private String                  for_prof;
    private String                  achieved;
    private String                  response;

    /**
     * results has the same element type as items but no accessor in this class, so these methods
     * never read or write it.
     */
    private List<MSSurveyItem>                  results;
    private int                     rowIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_creator() {
        return id_creator;
    }

    public void setId_creator(String id_creator) {
        this.id_creator = id_creator;
    }

    public String getId_survey() {
        return id_survey;
    }

    public void setId_survey(String id_survey) {
        this.id_survey = id_survey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The items list is returned and stored by reference, without a copy.
     */
    public List<MSSurveyItem> getItems() {
        return items;
    }

    public void setItems(List<MSSurveyItem> items) {
        this.items = items;
    }

    /**
     * Both getDate and getDay convert the same date field; the caller chooses whichever MSObject
     * conversion it needs.
     */
    public Date getDate() {
        return getDate(date);
    }

    public Date getDay() {
        return getDay(date);
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getFor_parent() {
        return for_parent;
    }

    public void setFor_parent(String for_parent) {
        this.for_parent = for_parent;
    }

    public String getFor_prof() {
        return for_prof;
    }

    public void setFor_prof(String for_prof) {
        this.for_prof = for_prof;
    }

    public String getAchieved() {
        return achieved;
    }

    public void setAchieved(String achieved) {
        this.achieved = achieved;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
