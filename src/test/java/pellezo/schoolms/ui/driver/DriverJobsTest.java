/*
 * Tests the driver's home, tracking and profile screens, with preferences seeded as a driver's
 * registration leaves them and the server started before each test. The device's position is set
 * through the location manager's shadow (device() and fix()). The server's "positions" and
 * "teachers" rows are read through lastPosition and driverRow, under the store's lock and as deep
 * copies. The screens schedule work on java.util.Timer, so setUp records the Timer threads that
 * already exist, and timerTasks reads only the tasks of threads started since. period reads a
 * task's interval, runNow moves a task's next run to the current time, and stopTimers cancels
 * every such task after each test.
 */
package pellezo.schoolms.ui.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.ui.driver.acceuilActivity.DriverAcceuilActivity;
import pellezo.schoolms.ui.driver.profileActivity.DriverProfileActivity;
import pellezo.schoolms.ui.driver.trackingActivity.BusStudentsActivity;
import pellezo.schoolms.ui.driver.trackingActivity.TrackingActivity;
import schoolserver.SchoolServer;
import sun.misc.Unsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's jobs from the home screen the driver reaches once registered
 * (TeacherRegistrationActivity stores driver 105, bus 1, with driver=true), against the API server
 * replacement. The device's position comes from Android's location service as Robolectric gives
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    private Application app;
    private Set<Thread> timersBefore;

    @Before
    public void setUp() {
        AppHarness.startServer();
        MSCacheManager.getInstance().invalidateCache();
        app = RuntimeEnvironment.getApplication();
        // This snapshot is taken before any screen starts, so timers from earlier tests are not
        // counted.
        timersBefore = timerThreads();
        // What TeacherRegistrationActivity stores for a driver.
        app.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenTeacher", false)
                .putString("loginCredentialTeacher", "105")
                .putString("firstnameTeacher", "Hassan")
                .putString("lastnameTeacher", "Berrada")
                .putString("admin", "0")
                .putBoolean("driver", true)
                .putBoolean("firstOpenDriver", true)
                .commit();
    }

    /** The screens' timers would go on posting to later tests' main looper: stop them. */
    @After
    public void stopTimers() {
        // Each new task is cancelled so it does not run again. Tasks of Timer threads that existed
        // before setUp are left alone.
        for (TimerTask task : timerTasks()) task.cancel();
    }

    // ---- driver home ----

    @Test
    public void onceLocationIsAllowedTheDevicesPositionIsSentForTheBusEveryTwoMinutes() {
        // The last known fix is set before the home opens, as the screen reads it once location is
        // allowed.
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.6101, -7.6201));
        // These snapshots of both buses' last rows show later whether anything was sent.
        String bus1 = lastPosition("1").toString(), bus2 = lastPosition("2").toString();
        DriverAcceuilActivity home = home();
        AlertDialog ask = (AlertDialog) AppHarness.latestDialog();
        // The home first shows its own dialog asking to allow GPS location.
        assertEquals(home.getString(R.string.allowGpsLoc), dialogText(ask));

        ask.findViewById(R.id.okBtn).performClick();
        AppHarness.idleUntil(() -> shadowOf(home).getLastRequestedPermission() != null);
        // The screen asks for fine location with request code 2, and the same code is used below
        // to deliver the result.
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("nothing sent before location is allowed", bus1, lastPosition("1").toString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test grants the permission and then hands the result to the activity itself.
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHarness.idleUntil(() -> "33.6101".equals(lastPosition("1").get("latitude").getAsString()));
        assertEquals("33.6101", lastPosition("1").get("latitude").getAsString());
        assertEquals("-7.6201", lastPosition("1").get("longitude").getAsString());
        // Only bus 1's position changes, and bus 2's last row stays as it was.
        assertEquals(bus2, lastPosition("2").toString());

        // Two minutes on the timer's clock: the new position goes out.
        List<TimerTask> tasks = timerTasks();
        assertEquals(1, tasks.size());
        // One task was scheduled, every 2 × 60 × 1000 = 120000 ms.
        assertEquals(2 * 60 * 1000L, period(tasks.get(0)));
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.6202, -7.6302));
        // Setting a new fix and running the task now stands in for the two-minute wait.
        runNow(tasks.get(0));
        AppHarness.idleUntil(() -> "33.6202".equals(lastPosition("1").get("latitude").getAsString()));
        assertEquals("-7.6302", lastPosition("1").get("longitude").getAsString());
    }

    @Test
    public void withLocationOffNothingIsSentAndTheSettingsAlertOpensLocationSettings() {
        // The permission is granted but both providers are off, so the home has no fix to send.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = device();
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DriverAcceuilActivity home = home();
        String before = lastPosition("1").toString();

        AppHarness.idleUntil(() -> ((AlertDialog) AppHarness.latestDialog()) != null);
        AlertDialog alert = ((AlertDialog) AppHarness.latestDialog());
        assertEquals(home.getString(R.string.gpsSettingsMsg), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the button's click handler has run before the started intent
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // Waiting 300 ms gives any send time to arrive. The last position must be unchanged.
        AppHarness.idleFor(300);
        assertEquals(before, lastPosition("1").toString());
    }

    // ---- driver tracking ----

    @Test
    public void trackingShowsTheBusAndItsStudentsAndKeepsThePositionSentFromIt() {
        // Both location permissions are granted, so the home sends its first fix without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.6101, -7.6201));
        DriverAcceuilActivity home = home();
        AppHarness.idleUntil(() -> "33.6101".equals(lastPosition("1").get("latitude").getAsString()));

        // Tile 0 opens tracking, and its intent carries the driver with bus "1".
        tile(home, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("1", ((MSTeacher) open.getSerializableExtra("driver")).getId_bus());
        // A new fix is set before tracking opens. The tracking button sends it and moves the bus
        // marker to it.
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.6303, -7.6403));
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class, open).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The screen's private bus field is filled once the server replies, and only then is the
        // tracking button pressed.
        AppHarness.idleUntil(() -> ReflectionHelpers.getField(tracking, "bus") != null);

        tracking.findViewById(R.id.trackingBtn).performClick();
        AppHarness.idleUntil(() -> "33.6303".equals(lastPosition("1").get("latitude").getAsString()));
        assertEquals("-7.6403", lastPosition("1").get("longitude").getAsString());
        assertEquals(33.6303, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        // With location off, a tap sends no fix: not the last one again (in a later second, so
        // the server would keep it as a new row).
        JsonObject sent = lastPosition("1");
        // The test waits until the wall clock's second differs from the sent row's "yyyy-MM-dd
        // HH:mm:ss" date, so any resend would produce a distinguishable new last row.
        AppHarness.idleUntil(() -> !sent.get("date").getAsString().equals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        ShadowLocationManager device = device();
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tracking.findViewById(R.id.trackingBtn).performClick();
        // With both providers off, the tap shows the location settings message instead of sending.
        assertEquals(tracking.getString(R.string.gpsSettingsMsg), shadowOf(((AlertDialog) AppHarness.latestDialog())).getMessage().toString());
        AppHarness.idleFor(300);
        assertEquals(sent.toString(), lastPosition("1").toString());

        tracking.findViewById(R.id.busBtn).performClick();
        BusStudentsActivity students = Robolectric.buildActivity(BusStudentsActivity.class,
                shadowOf(tracking).getNextStartedActivity()).setup().get();
        // The bus screen titles the bus with its number and plate, lists its two students and ends
        // its count text with " 2".
        assertEquals("Bus 1 (12-A-3456)", ((TextView) students.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) students.findViewById(R.id.students_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) students.findViewById(R.id.studentsCountTxt)).getText().toString().endsWith(" 2"));
    }

    @Test
    public void trackingAllowedWhenAskedShowsTheLocationLayerAndFollowsTheDeviceEveryTenSeconds() {
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.6101, -7.6201));
        // Tracking is opened without a driver extra, and the permission result is delivered after
        // the map is ready.
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class, new Intent(app, TrackingActivity.class)).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppHarness.idleUntil(() -> map[0] != null);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracking.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The map's myLocationEnabled field is read by reflection to check that the location layer
        // was turned on.
        assertTrue((Boolean) ReflectionHelpers.getField(map[0], "myLocationEnabled"));
        List<TimerTask> tasks = timerTasks();
        assertEquals(1, tasks.size());
        // One timer task follows the device every 10000 ms.
        assertEquals(10000L, period(tasks.get(0)));
        AppHarness.idleUntil(() -> !map[0].getMarkers().isEmpty());
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.6303, -7.6403));
        runNow(tasks.get(0));
        // A latitude above 33.63 means the marker moved from 33.6101 to the new fix at 33.6303.
        AppHarness.idleUntil(() -> map[0].getMarkers().get(0).getPosition().latitude > 33.63);
        assertEquals(-7.6403, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    // ---- driver profile ----

    @Test
    public void profileLoadsTheDriversFieldsAndSendsEachChangedOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverAcceuilActivity home = home();
        // Tile 6 opens the profile, whose fields fill in from the server.
        tile(home, 6).performClick();
        DriverProfileActivity profile = Robolectric.buildActivity(DriverProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.nameTxt);
        EditText email = (EditText) profile.findViewById(R.id.emailTxt);
        AppHarness.idleUntil(() -> name.getText().length() > 0);
        assertEquals("Hassan", name.getText().toString());
        assertEquals("Berrada", ((EditText) profile.findViewById(R.id.surnameTxt)).getText().toString());
        assertEquals("hassan.berrada@cedarhill-school.test", email.getText().toString());

        // Each edit gives the field focus, sets its text and takes the focus away again.
        edit(name, "Hasan");
        // the reply makes the new name the one the next update sends
        AppHarness.idleUntil(() -> "Hasan".equals(ReflectionHelpers.getField(profile, "oldName")));
        edit(email, "h.berrada@cedarhill-school.test");
        // The email's update is the last to reach the server. The row then holds the new name and
        // email with the surname unchanged.
        AppHarness.idleUntil(() -> "h.berrada@cedarhill-school.test".equals(driverRow().get("email").getAsString()));
        JsonObject row = driverRow();
        assertEquals("Hasan", row.get("first_name").getAsString());
        assertEquals("Berrada", row.get("last_name").getAsString());
        assertEquals("h.berrada@cedarhill-school.test", row.get("email").getAsString());

        // A second profile screen loads the same changes from the server.
        DriverProfileActivity again = Robolectric.buildActivity(DriverProfileActivity.class, new Intent(app, DriverProfileActivity.class)).setup().get();
        EditText emailAgain = (EditText) again.findViewById(R.id.emailTxt);
        AppHarness.idleUntil(() -> emailAgain.getText().length() > 0);
        assertEquals("h.berrada@cedarhill-school.test", emailAgain.getText().toString());
        assertEquals("Hasan", ((EditText) again.findViewById(R.id.nameTxt)).getText().toString());
    }

    @Test
    public void twoFieldsEditedBeforeTheFirstReplyAreBothKeptForTheNextUpdate() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverProfileActivity profile = Robolectric.buildActivity(DriverProfileActivity.class,
                new Intent(app, DriverProfileActivity.class)).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.nameTxt);
        AppHarness.idleUntil(() -> name.getText().length() > 0);

        edit(name, "Hasan");
        // The email is changed before the name's reply has come back.
        edit((EditText) profile.findViewById(R.id.emailTxt), "h.berrada@cedarhill-school.test");
        // The wait ends when the screen records the new email as sent. The extra 300 ms lets any
        // late reply land before the row is checked.
        AppHarness.idleUntil(() -> "h.berrada@cedarhill-school.test".equals(ReflectionHelpers.getField(profile, "oldEmail")));
        AppHarness.idleFor(300);
        assertEquals("the email's update does not undo the name", "Hasan", driverRow().get("first_name").getAsString());
        edit((EditText) profile.findViewById(R.id.surnameTxt), "Berrada-Alaoui");
        // The surname's update must keep the name and email edited earlier.
        AppHarness.idleUntil(() -> "Berrada-Alaoui".equals(driverRow().get("last_name").getAsString()));
        assertEquals("Hasan", driverRow().get("first_name").getAsString());
        assertEquals("h.berrada@cedarhill-school.test", driverRow().get("email").getAsString());
    }

    // ---- helpers ----

    private DriverAcceuilActivity home() {
        // The driver home is opened with the "teacher" role, as registration would open it.
        Intent start = new Intent(app, DriverAcceuilActivity.class).putExtra("teacherOrParent", "teacher");
        return Robolectric.buildActivity(DriverAcceuilActivity.class, start).setup().get();
    }

    private static android.view.View tile(DriverAcceuilActivity home, int index) {
        // The tiles are reached from the title view through the layout: the title's grandparent,
        // its second child, then that child's first child. This breaks if the layout is nested
        // differently.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.title).getParent().getParent()).getChildAt(1)).getChildAt(0);
        return tiles.getChildAt(index);
    }

    /** The device's location service (one for the whole app), its GPS on. */
    private ShadowLocationManager device() {
        // There is one location manager for the whole app. Each call turns GPS back on, so a test
        // that turns it off must do so after calling device().
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return device;
    }

    private static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix's time is set to now, so it carries the current time like a fresh reading.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void edit(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }

    private static JsonObject driverRow() {
        // The lock keeps the server thread from changing the row while it is copied. The copy is a
        // snapshot that later writes do not alter, and the helper assumes the row for id 105
        // exists.
        synchronized (SchoolServer.store()) {
            return SchoolServer.store().get("teachers", "105").deepCopy();
        }
    }

    /** The bus's position as the server gives it to the director's map (its last fix). */
    private static JsonObject lastPosition(String busId) {
        synchronized (SchoolServer.store()) {
            List<JsonObject> fixes = SchoolServer.store().where("positions", "bus_id", busId);
            // The last row of "positions" for the bus is its latest fix. If the bus has no rows,
            // this throws IndexOutOfBoundsException.
            return fixes.get(fixes.size() - 1).deepCopy();
        }
    }

    // The screens schedule with java.util.Timer, whose thread keeps the wall clock: no test can
    // wait two minutes for it, nor cancel it from outside. These read the scheduled tasks of the
    // Timer threads started during the test and move a task's next run to now.

    private static Unsafe unsafe() {
        try {
            // Unsafe has no public constructor, so its single instance is read from the private
            // static field "theUnsafe".
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object read(Object target, String className, String field) {
        try {
            // The field is read through its memory offset, which reaches private JDK fields
            // without setAccessible.
            return unsafe().getObject(target, unsafe().objectFieldOffset(Class.forName(className).getDeclaredField(field)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The thread's class name is compared as a string, because java.util.TimerThread is
     * package-private.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().equals("java.util.TimerThread")) out.add(t);
        return out;
    }

    private List<TimerTask> timerTasks() {
        List<TimerTask> out = new ArrayList<>();
        for (Thread t : timerThreads()) {
            if (timersBefore.contains(t)) continue;
            // The queue is locked, as Timer itself does, while its task array is read. Empty slots
            // in the array are null and skipped.
            Object queue = read(t, "java.util.TimerThread", "queue");
            synchronized (queue) {
                TimerTask[] tasks = (TimerTask[]) read(queue, "java.util.TaskQueue", "queue");
                for (TimerTask task : tasks)
                    if (task != null) out.add(task);
            }
        }
        return out;
    }

    private static long period(TimerTask task) {
        try {
            // In the JDK, 0 means a one-time task, a positive period means fixed-rate and a
            // negative one fixed-delay. So 120000 means the task repeats at a fixed rate every two
            // minutes.
            return unsafe().getLong(task, unsafe().objectFieldOffset(TimerTask.class.getDeclaredField("period")));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This finds the Timer thread whose queue holds the task and sets the task's next run to now,
     * under both the queue lock and the task's lock. notify() then wakes the thread waiting on the
     * queue, so the task runs at once.
     */
    private void runNow(TimerTask task) {
        try {
            long next = unsafe().objectFieldOffset(TimerTask.class.getDeclaredField("nextExecutionTime"));
            for (Thread t : timerThreads()) {
                Object queue = read(t, "java.util.TimerThread", "queue");
                synchronized (queue) {
                    // Threads whose queue does not hold this task are skipped.
                    if (!java.util.Arrays.asList((TimerTask[]) read(queue, "java.util.TaskQueue", "queue")).contains(task))
                        continue;
                    synchronized (read(task, "java.util.TimerTask", "lock")) {
                        unsafe().putLong(task, next, System.currentTimeMillis());
                    }
                    queue.notify();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
