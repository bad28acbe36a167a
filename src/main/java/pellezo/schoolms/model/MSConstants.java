/*
 * Shared text formats for parsing server timestamps and days, plus the two integer codes that mark
 * a chat message's sender.
 */
package pellezo.schoolms.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface MSConstants {

    /**
     * Locale.US keeps digit and separator handling independent of the device locale.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final DateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final int PROF_SENDER = 0;
    public static final int PARENT_SENDER = 1;
}
