/*
 * Declares an empty class in this package, with no fields or methods.
 */
package pellezo.schoolms.remoteNotification;

public class MyInstanceIDListenerService {
}
