/*
 * Holds two public static string constants; the class has no other members.
 */
package pellezo.schoolms.remoteNotification;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
