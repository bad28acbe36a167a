/*
 * Declares an empty public class with no fields or methods.
 */
package pellezo.schoolms.services;

public class GcmIDListenerService {
}
