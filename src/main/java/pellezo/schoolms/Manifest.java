/*
 * Defines the app's C2D_MESSAGE permission name as a string constant that other code can
 * reference.
 */
package pellezo.schoolms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pellezo.schoolms.permission.C2D_MESSAGE";
    }
}
