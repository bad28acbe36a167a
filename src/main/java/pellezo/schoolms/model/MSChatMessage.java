/*
 * Models one chat message about a student, with from_parent recording which side sent it. The two
 * constructors that take arguments fix the sender: the one with id_prof marks a parent sender, and
 * the one without it marks a teacher sender, leaving id_prof null until setId_prof is called. The
 * date is kept as text and parsed only when getDate is called, and isParentSender reads the same
 * flag as getFrom_parent.
 */
package pellezo.schoolms.model;

import java.util.Date;

public class MSChatMessage extends MSObject {
    private String id;
	private String id_parent;
    /**
     * id de l'étudiant concerné
     */
    private String id_student;
    private String id_prof;
    /**
     * date d'envoi du message
     */
    private String date;
    /**
     * message en lui même
     */
    private String message;
    /**
     * Write-only here: setTitle stores the value, but no getter returns it.
     */
    private String title;

    /**
     * Holds MSConstants.PARENT_SENDER (1) or PROF_SENDER (0). setFrom_parent accepts any int, and
     * every value other than 1 makes isParentSender false.
     */
    private int from_parent;
    private String name_student;
    private String name_prof;
    /**
     * Kept as an unparsed string, unlike from_parent, which is an int compared against the sender
     * codes.
     */
    private String from_admin;
    
    /**
     * si  from_parent=1 alors le message a été envoyé par le parent
     * si from_parent=0 alors le message a été envoyé par un prof
     *
     * @param id_student
     * @param id_prof
     * @param message
     */
    
    public MSChatMessage(String id, String id_student, String id_prof, String message,String name_student,String name_prof) {
        this.id_student = id_student;
        this.id_prof = id_prof;
        this.message = message;
        this.from_parent = MSConstants.PARENT_SENDER;
        this.id=id;
        this.name_prof=name_prof;
        this.name_student=name_student;
    }
    
    public MSChatMessage(String id, String id_student, String message,String name_student,String name_prof) {
        this.id_student = id_student;
        this.message = message;
        this.from_parent = MSConstants.PROF_SENDER;
        this.id=id;
        this.name_prof=name_prof;
        this.name_student=name_student;
    }
    
    /**
     * Leaves every reference field null and from_parent at 0, so a message built this way counts
     * as teacher-sent until setFrom_parent is called.
     */
    public MSChatMessage(){
    
    }

    

    public void setName_student(String name_student) {
        this.name_student = name_student;
    }
    
    public void setName_prof(String name_prof) {
        this.name_prof = name_prof;
    }

    
    public String getId_parent() {
        return id_parent;
    }

    public void setId_parent(String id_parent) {
        this.id_parent = id_parent;
    }

    public String getId_student() {
        return id_student;
    }

    public void setId_student(String id_student) {
        this.id_student = id_student;
    }

    public String getId_prof() {
        return id_prof;
    }
    
    public void setTitle(String title) 
    {
        this.title = title;
    }

    public void setId_prof(String id_prof) {
        this.id_prof = id_prof;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Parses the stored text as yyyy-MM-dd HH:mm:ss through the inherited helper. Returns null
     * when the text is missing or does not parse.
     */
    public Date getDate() {
        return getDate(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getFrom_parent() {
        return from_parent;
    }

    public void setFrom_parent(int from_parent) {
        this.from_parent = from_parent;
    }

    public String getFrom_admin() {
        return from_admin;
    }

    public void setFrom_admin(String from_admin) {
        this.from_admin = from_admin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isParentSender()
    {
        return from_parent == MSConstants.PARENT_SENDER;
    }
}
