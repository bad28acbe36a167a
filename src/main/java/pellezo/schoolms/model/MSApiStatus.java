/*
 * Read-only status reported by the API: current and new version strings, a message, locked and
 * update flags, and separate teacher and parent login ids.
 */
package pellezo.schoolms.model;

public class MSApiStatus extends MSObject {
    private String currentVersion;

    private String message;

    private boolean locked;

    private boolean update;

    private String newVersion;
    
    private String teacherLoginID;
    
    private String parentLoginID;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getMessage() {
        return message;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getUpdate() {
        return update;
    }

    public String getNewVersion() {
        return newVersion;
    }
    
    /**
     * Returns parentLoginID, despite the spelling of the method name.
     */
    public String getpPrentLoginID(){
        return parentLoginID;
    }
    
    public String getTeacherLoginID(){
        return teacherLoginID;
    }

}
