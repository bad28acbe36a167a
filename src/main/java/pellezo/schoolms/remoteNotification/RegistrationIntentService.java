/*
 * Declares an empty class with no fields, methods or behavior.
 */
package pellezo.schoolms.remoteNotification;

public class RegistrationIntentService {
}
