/*
 * Holds one bus's tracking data: ids, name, driver and phone details, position, a time kept as
 * text, an elapsed count and a list of students, all read through getters except the time, which
 * has a setter.
 */
package pellezo.schoolms.model.bus_tracking;

import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;

import java.util.Date;
import java.util.List;

public class MSBus extends MSObject {

    String id_bus;
    private String name;
    private String driver_name;
    String tel_number;
    private String time;
    private String ID;
    private String number;
    private MSLocation position;
    /**
     * Only setTime writes this field, and no getter in this class reads it.
     */
    Date timeDate;
    List<MSStudent> students;

    int ellapsedSinceNow;

    public String getId_bus() {
        return id_bus;
    }

    public String getID() {
        return this.ID;
    }

    public String getName() {
        return this.name;
    }

    public String getDriver_name() {
        return this.driver_name;
    }


    public MSLocation getPosition() {
        return this.position;
    }

    /**
     * Parses the string field time with the inherited getDate on each call, so the Date passed to
     * setTime does not change what this returns.
     */
    public Date getTime() {
        return this.getDate(this.time);
    }

    public void setTime(Date time){
        this.timeDate= time;
    }


    public String getNumber() {
        return this.number;
    }

    public String getTel_number() {
        return this.tel_number;
    }

    public int getEllapsedSinceNow() {
        return this.ellapsedSinceNow;
    }

    public List<MSStudent> getStudents() {
        return students;
    }
}
