/*
 * Process-wide holder for the current parent, the current teacher and a login credential string
 * for each. Every caller that goes through getInstance shares one object, so a value set in one
 * place is seen everywhere. All fields stay null until their setters run.
 */
package pellezo.schoolms.model;

public class MSDataCenter {
    private static MSDataCenter instance;
    private MSParent parent;
    private MSTeacher teacher;
    private String loginCredential;
    private String loginCredentialTeacher;

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static MSDataCenter getInstance() {
        if (instance == null) {
            instance = new MSDataCenter();
        }
        return instance;
    }

    public MSParent getParent() {
        return parent;
    }

    public void setParent(MSParent parent) {
        this.parent = parent;
    }

    public String getloginCredential() {
        return this.loginCredential;
    }

    public void setloginCredential(String loginCredential) {
        this.loginCredential = loginCredential;
    }

	public MSTeacher getTeacher() {
		return teacher;
	}

	public void setTeacher(MSTeacher teacher) {
		this.teacher = teacher;
	}
	
	public String getloginCredentialTeacher() {
        return this.loginCredentialTeacher;
    }

    public void setloginCredentialTeacher(String loginCredentialTeacher) {
        this.loginCredentialTeacher = loginCredentialTeacher;
    }

}
