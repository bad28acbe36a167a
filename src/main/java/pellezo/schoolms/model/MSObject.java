/*
 * Base type for the model objects: it makes them Serializable and gives subclasses two helpers
 * that turn stored date text into Date values with the shared formats.
 */
package pellezo.schoolms.model;

import java.io.Serializable;
import java.util.Date;

public class MSObject implements Serializable {

    protected Date getDate(String date) 
    {
        Date dateInstant = null;
        // Any exception is swallowed, including one from null or malformed text, and null is
        // returned, so callers must handle a null Date.
        try
        {
            dateInstant = MSConstants.DATE_FORMAT.parse(date);
        }
        catch (Exception ex){}

        return dateInstant;
    }

    protected Date getDay(String day) 
    {
        Date dateInstant = null;
        try
        {
            dateInstant = MSConstants.DAY_FORMAT.parse(day);
        }
        catch (Exception ex){}

        return dateInstant;
    }
}
