/*
 * Checked exception that keeps a message and a cause; TrackingActivity.getLocation catches it and
 * shows a GPS error dialog once.
 */
package pellezo.schoolms.ui.driver.trackingActivity;

public class TrackerException extends Exception {


    String message;
    Throwable cause;



    public TrackerException(){}

    public TrackerException(String message, Throwable cause){
        super(message,cause);
        this.cause = cause;
        this.message = message;
    }



}
