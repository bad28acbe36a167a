package pellezo.schoolms;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.CalendarView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import retrofit.RetrofitError;
import retrofit.client.Response;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test needs: the API server replacement started before the app reads MSConfig, and
 * the main looper idled until Retrofit's callback has arrived there.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /**
     * Starts the server once, and forgets the storage roots that FileProvider keeps from the first
     * test that used it, since each test has storage folders of its own.
     */
    public static void startServer() {
        SchoolServer.start();
        try {
            // FileProvider caches each authority's roots in this static map, which outlives a
            // test; once it is cleared, the roots are read again from this test's folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Without this field the test fails here, not later with roots from another test.
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until done holds, ten seconds at the most. */
    public static void idleUntil(BooleanSupplier done) {
        // Ten seconds at most; a timeout does not fail here, so the caller's assertions decide.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what Retrofit's background threads have posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Lets background threads reach the server and post their callbacks between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting without the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One last idle, so tasks posted while the check came true, or after a timeout, still run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for a while, for calls that should bring no answer. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Still capped by idleUntil's ten seconds, so asking for 15000 ms waits only about 10000.
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the screen that the given one started last, with the intent it built. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Robolectric hands out each started intent once, so a second follow needs a second start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup takes the screen through create, start and resume, as the user would see it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The dialog shown last, leaving out the loading spinner that each request shows. */
    public static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; returns null when only loading spinners have been shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
        }
        return null;
    }

    /** The message of the app's dialog on screen, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = latestDialog();
        // The app's dialogs must hold a TextView with id dialog_msg, or this throws
        // NullPointerException.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** Picks a day on a calendar, as the user's tap tells the calendar's listener. */
    public static void pickDay(CalendarView calendar, Calendar day) {
        // Reads CalendarView's private delegate and its listener; the listener is called directly,
        // so the calendar's own selected date stays as it was.
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // Calendar.MONTH is zero-based, as onSelectedDayChange expects.
        listener.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Puts a picked image in the device's gallery: the media provider names its file. */
    public static Uri galleryImage(File photo) {
        // A static path: only one picked image exists at a time, and a later call replaces it.
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The id 1 means nothing to Gallery, which answers every query with the same single row.
        return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/1");
    }

    /** Takes the device's network away and returns it, for online to give back. */
    public static NetworkInfo offline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept before it is cleared so online can restore it; null when the device was already
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    /** Gives the device back the network that offline took away. */
    public static void online(NetworkInfo network) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** The device's media provider, holding the one picked image. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the DATA column exists, holding the picked file's path; the projection,
            // selection and sort are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png, whatever the file holds.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A listener that keeps what the service manager tells it. */
    public static class Recorder implements MSServiceListener {
        public List<MSObject> data;
        public Response response;
        public RetrofitError error;
        /**
         * Set on success and on failure alike, so await ends on either answer.
         */
        public boolean answered;

        @Override
        public void onServiceStarted(MSService service) {
        }

        @Override
        public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
            this.data = data;
            this.response = response;
            answered = true;
        }

        @Override
        public void onServiceFailed(MSService service, RetrofitError error) {
            this.error = error;
            answered = true;
        }

        public Recorder await() {
            // Returns after ten seconds even with no answer; answered is then false and the other
            // fields stay null.
            idleUntil(() -> answered);
            return this;
        }
    }
}
