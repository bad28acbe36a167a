/*
 * Tests the notifications, agenda and push screens as each role reaches them from its home screen.
 * Preferences are seeded by parentPrefs or teacherPrefs with what registration would store, and
 * rows are inserted into and deleted from the server store around the steps that read them. setUp
 * starts the server and drops the app's cache before every test, so every list is read from the
 * server again. teacher() fetches the teacher object through the service manager, and
 * buttonWithText finds the filter button by its label. The push test calls the messaging service
 * directly and inspects what the NotificationManager shadow holds.
 */
package pellezo.schoolms.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.AdminStoreDetailsActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ClassesActivity;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.remoteNotification.MyGcmListenerService;
import pellezo.schoolms.model.MSStudent;
import schoolserver.SchoolServer;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static pellezo.schoolms.AppHarness.dialogMessage;
import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications and push messages, reached as the users reach them, against the API
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndPushJobsTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
        // Clearing the cache makes the screens ask the server again instead of reusing data an
        // earlier test loaded.
        MSCacheManager.getInstance().invalidateCache();
    }

    private static void parentPrefs() {
        // commit() writes synchronously, so the values are in place before the activity built next
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenParent", false)
                .putString("loginCredential", "1")
                .putString("loginCredentialParent", "1")
                .putString("firstnameParent", "Nadia")
                .commit();
    }

    /**
     * The admin argument is stored as the "admin" string: "1" for the director, "0" for a
     * supervisor.
     */
    private static void teacherPrefs(String id, String firstname, String admin) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenTeacher", false)
                .putString("loginCredentialTeacher", id)
                .putString("firstnameTeacher", firstname)
                .putString("admin", admin)
                .commit();
    }

    /** The teacher with modules and classes, as the teacher's home passes it on. */
    private static MSTeacherWithModulesAndClasses teacher(String id) {
        // The request carries only the id. The Recorder receives the callback, await() blocks
        // until it arrives, and the first data item is the teacher with modules and classes.
        MSService service = new MSService();
        service.addParam("id", id);
        AppHarness.Recorder recorder = new AppHarness.Recorder();
        MSServiceManager.getInstance().runGetTeacherWithModulesAndClasses(service, recorder);
        return (MSTeacherWithModulesAndClasses) recorder.await().data.get(0);
    }

    /**
     * This is a depth-first search in child order. It returns the first Button whose text equals
     * the given text, or null when there is none.
     */
    private static Button buttonWithText(View v, CharSequence text) {
        if (v instanceof Button && text.equals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void parentListsNotificationsFiltersThemAndOpensTheDayAgenda() {
        parentPrefs();
        ParentAccueilActivity home = Robolectric.buildActivity(ParentAccueilActivity.class,
                new Intent().putExtra("teacherOrParent", "parent")).setup().get();
        // The click comes before the rows are inserted, because the notifications screen only
        // reads them when it is opened by follow below.
        home.findViewById(R.id.notif_btn).performClick();
        // a message from the direction, a report and an outing, which the screen reads as it opens
        String msg = SchoolServer.store().insert("notifications", JsonParser.parseString(
                "{\"_user\":\"1\",\"code\":\"7\",\"content\":\"A word\",\"date\":\"2000-01-02\"}").getAsJsonObject()).get("id").getAsString();
        String report = SchoolServer.store().insert("notifications", JsonParser.parseString(
                "{\"_user\":\"1\",\"code\":\"15\",\"content\":\"A report\",\"date\":\"2000-01-01\"}").getAsJsonObject()).get("id").getAsString();
        String outing = SchoolServer.store().insert("notifications", JsonParser.parseString(
                "{\"_user\":\"1\",\"code\":\"10\",\"content\":\"An outing\",\"date\":\"2000-01-01\"}").getAsJsonObject()).get("id").getAsString();
        NotificationsActivity notifs;
        ListView list;
        // The finally block deletes the three rows even if the wait fails, so later tests never
        // see them.
        try {
            notifs = follow(home, NotificationsActivity.class);
            list = (ListView) notifs.findViewById(R.id.notifications_list);
            AppHarness.idleUntil(() -> list.getAdapter() != null);
        } finally {
            SchoolServer.store().delete("notifications", msg);
            SchoolServer.store().delete("notifications", report);
            SchoolServer.store().delete("notifications", outing);
        }
        // Five rows: the three inserted here plus two already in the server's data for user 1, one
        // of them the homework notice shown under the diary filter.
        assertEquals(5, list.getAdapter().getCount());

        // The filter button is found by its label and opens a popup menu. ShadowPopupMenu gives
        // that menu so its items can be passed to onMenuItemClick.
        buttonWithText(notifs.getWindow().getDecorView(), notifs.getString(R.string.l_b_filter)).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < 2; i++) { // chosen again, each merged filter still shows its row once
            // The messages filter keeps only the direction's message and the grades filter only
            // the report, each time they are chosen.
            notifs.onMenuItemClick(menu.findItem(R.id.showMsgs));
            assertEquals(1, list.getAdapter().getCount());
            notifs.onMenuItemClick(menu.findItem(R.id.showGrades));
            assertEquals(1, list.getAdapter().getCount());
        }
        notifs.onMenuItemClick(menu.findItem(R.id.showEvals)); // the outing is no evaluation
        // A filter that matches nothing shows the noNotifs view.
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.noNotifs).getVisibility());
        notifs.onMenuItemClick(menu.findItem(R.id.showDiary));
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, which can be read and clicked
        // outside the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New homework in Mathematics", ((TextView) row.findViewById(R.id.contentTxt)).getText().toString());

        row.findViewById(R.id.notif_row).performClick();
        // The row click opens the agenda only after some asynchronous work, so the test waits
        // until an intent is queued.
        AppHarness.idleUntil(() -> shadowOf(notifs).peekNextStartedActivity() != null);
        AgendaNotifActivity agenda = follow(notifs, AgendaNotifActivity.class);
        ExpandableListView agendaList = (ExpandableListView) agenda.findViewById(R.id.agenda_list);
        AppHarness.idleUntil(() -> agendaList.getExpandableListAdapter() != null);
        // The agenda's title names the student from the notification, and the day shown has two
        // module groups.
        assertTrue(((TextView) agenda.findViewById(R.id.title)).getText().toString().contains("Lina"));
        assertEquals(2, agendaList.getExpandableListAdapter().getGroupCount());
        // A null view is passed, as the handler does not use its argument here. It opens the
        // calendar so a day can be picked.
        agenda.changeDate(null); // a day with nothing written
        Calendar empty = Calendar.getInstance();
        empty.set(2000, Calendar.JANUARY, 5);
        AppHarness.pickDay((CalendarView) agenda.findViewById(R.id.calendarView), empty);
        // The agenda reloads for the picked day, 5 January 2000. An empty day shows noDiaryTxt and
        // makes the list invisible.
        AppHarness.idleUntil(() -> agenda.findViewById(R.id.noDiaryTxt).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.noDiaryTxt).getVisibility());
        assertEquals(View.INVISIBLE, agendaList.getVisibility());

        // the news notification opens its news
        buttonWithText(notifs.getWindow().getDecorView(), notifs.getString(R.string.l_b_filter)).performClick();
        notifs.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showNews));
        list.getAdapter().getView(0, null, list).findViewById(R.id.notif_row).performClick();
        // The news row opens its detail screen directly, and the title arrives later from the
        // server.
        newsDetailsActivity news = follow(notifs, newsDetailsActivity.class);
        AppHarness.idleUntil(() -> ((TextView) news.findViewById(R.id.titleTxt)).length() > 0);
        assertEquals("Spring fair", ((TextView) news.findViewById(R.id.titleTxt)).getText().toString());

        // a pull to refresh keeps a document notification (code 18), as the first load does
        String doc = SchoolServer.store().insert("notifications", JsonParser.parseString(
                "{\"_user\":\"1\",\"code\":\"18\",\"content\":\"A document\",\"date\":\"2000-01-03\"}").getAsJsonObject()).get("id").getAsString();
        try {
            // The pull reloads while the news filter is still on, and that filter shows one row.
            // Waiting for more than one row means the reload has replaced the list.
            notifs.pullNotifications();
            AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1); // the news filter shows 1
        } finally {
            SchoolServer.store().delete("notifications", doc);
        }
        // After the reload every row shows again: the two server rows and the new document. The
        // three rows inserted earlier were deleted before it.
        assertEquals(3, list.getAdapter().getCount());
        // The document filter keeps only the code-18 row.
        notifs.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showPdfs));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void pushMessageForAParentPostsANotificationThatOpensTheAgendaAndTheTokenReachesTheServer() {
        parentPrefs();
        Robolectric.buildActivity(ParentAccueilActivity.class, new Intent().putExtra("teacherOrParent", "parent")).setup();
        // Opening the parent home sends the device token. The test waits until the store holds a
        // device row for user 1.
        AppHarness.idleUntil(() -> SchoolServer.store().first("devices", "_user", "1") != null);
        assertNotNull("the parent's device token is stored", SchoolServer.store().first("devices", "_user", "1"));

        // 86400000 ms is one day, so this is tomorrow's date in the "yyyy-MM-dd" form that the
        // params JSON carries.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        Map<String, String> data = new HashMap<>();
        data.put("code", "1");
        data.put("message", "New homework in Mathematics");
        data.put("params", "{\"code\":\"1\",\"id_class\":\"1\",\"date\":\"" + tomorrow + "\"}");
        // setupService creates the service, and the messages are then delivered by calling
        // onMessageReceived directly.
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage("/topics/school", data));
        // a news message comes in before the agenda's student lookup returns
        Map<String, String> news = new HashMap<>();
        news.put("code", "5");
        news.put("message", "Spring fair");
        news.put("params", "{\"code\":\"5\",\"id_new\":\"1\"}");
        service.onMessageReceived(new RemoteMessage("/topics/school", news));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications are posted asynchronously, so the test waits until there are at least
        // two and then expects exactly two.
        AppHarness.idleUntil(() -> shadowOf(nm).getAllNotifications().size() > 1);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        // The news notification is posted first, and its content intent targets the news details
        // screen.
        assertEquals(newsDetailsActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        Notification agendaNotif = posted.get(1); // posted once the lookup returns
        Intent tap = shadowOf(agendaNotif.contentIntent).getSavedIntent();
        assertEquals(AgendaNotifActivity.class.getName(), tap.getComponent().getClassName());
        // The agenda intent carries the looked-up student serialized under "STUDENT", together
        // with the push's text and the app's default channel.
        assertEquals("Lina", ((MSStudent) tap.getSerializableExtra("STUDENT")).getFirst_name());
        assertEquals("New homework in Mathematics", agendaNotif.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), agendaNotif.getChannelId());

        // Building the agenda from the saved intent plays the part of tapping the notification.
        // The screen then loads the same two groups.
        AgendaNotifActivity agenda = Robolectric.buildActivity(AgendaNotifActivity.class, tap).setup().get();
        ExpandableListView agendaList = (ExpandableListView) agenda.findViewById(R.id.agenda_list);
        AppHarness.idleUntil(() -> agendaList.getExpandableListAdapter() != null);
        assertEquals(2, agendaList.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void supervisorInsertsAClassAgendaAndSendsItAndTheServerKeepsIt() {
        teacherPrefs("103", "Salma", "0");
        // The home gets the teacher object the service returned and the "supervisor" role.
        HomeTeacherActivity home = Robolectric.buildActivity(HomeTeacherActivity.class, new Intent()
                .putExtra("TEACHER", teacher("103")).putExtra("teacherOrParent", "supervisor")).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.grid_home_student);
        // Clicking the first tile opens the classes screen. The second row there is the class
        // checked by title and then opened.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ClassesActivity classes = follow(home, ClassesActivity.class);
        ListView classList = (ListView) classes.findViewById(R.id.modules_classes_list);
        View cm2 = classList.getAdapter().getView(1, null, classList);
        assertEquals("CM2 B", ((TextView) cm2.findViewById(R.id.class_title)).getText().toString());
        cm2.findViewById(R.id.class_adapter_layout).performClick();

        AgendaNotifActivity agenda = follow(classes, AgendaNotifActivity.class);
        ExpandableListView list = (ExpandableListView) agenda.findViewById(R.id.agenda_list);
        AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null);
        // Only a role allowed to send sees agendaBtn. Here it is visible for the supervisor.
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.agendaBtn).getVisibility());
        assertEquals("every module of the class: Maths with today's homework, Science with none yet",
                2, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The edit button expands its group. Its child row holds the homework text already stored
        // for today.
        group.findViewById(R.id.editBtn).performClick();
        assertTrue(list.isGroupExpanded(0));
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Learn the multiplication table of 7", ((EditText) row.findViewById(R.id.contentHomework)).getText().toString());
        ((EditText) row.findViewById(R.id.contentLesson)).setText("Multiplying by 7");
        // The group view is rebuilt in its expanded state to reach its confirm button, which saves
        // the edited lesson.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.confirmBtn).performClick();
        AppHarness.idleUntil(() -> SchoolServer.store().first("agenda", "content", "Multiplying by 7") != null);
        JsonObject lesson = SchoolServer.store().first("agenda", "content", "Multiplying by 7");
        // The saved row belongs to class 2, is dated today and has sent "0".
        assertEquals("2", lesson.get("id_entity").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), lesson.get("date").getAsString());
        assertEquals("kept, not sent yet", "0", lesson.get("sent").getAsString());

        agenda.findViewById(R.id.agendaBtn).performClick();
        // Sending asks for confirmation first. Pressing OK starts the send to the server.
        AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
        // lesson is the object the store returned, and it is read again on each poll.
        AppHarness.idleUntil(() -> "1".equals(lesson.get("sent").getAsString()));
        assertEquals("1", lesson.get("sent").getAsString());
        // String.valueOf turns a missing dialog message into "null", so startsWith never throws
        // while the reply is still pending.
        AppHarness.idleUntil(() -> String.valueOf(dialogMessage()).startsWith(agenda.getString(R.string.agendaSent)));
        assertTrue(dialogMessage().startsWith(agenda.getString(R.string.agendaSent)));
        // The lesson is deleted so that later tests start without it.
        SchoolServer.store().delete("agenda", lesson.get("id").getAsString());

        // opened offline, a day picked, then sent once the connection is back
        NetworkInfo network = AppHarness.offline();
        // This is a second agenda built from the first one's intent, so it shows the same class.
        AgendaNotifActivity offline = Robolectric.buildActivity(AgendaNotifActivity.class, agenda.getIntent()).setup().get();
        offline.changeDate(null);
        // Today is picked while the device is offline. The connection comes back before the send.
        AppHarness.pickDay((CalendarView) offline.findViewById(R.id.calendarView), Calendar.getInstance());
        AppHarness.online(network);
        offline.findViewById(R.id.agendaBtn).performClick();
        AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
        AppHarness.idleUntil(() -> String.valueOf(dialogMessage()).startsWith(offline.getString(R.string.agendaSent)));
        assertTrue(dialogMessage().startsWith(offline.getString(R.string.agendaSent)));
    }

    @Test
    public void directorListsTheAdminNotificationsAndFiltersThem() {
        // The director is teacher 104 with admin "1", whose home lists the admin notifications.
        teacherPrefs("104", "Youssef", "1");
        AdminAcceuilActivity home = Robolectric.buildActivity(AdminAcceuilActivity.class,
                new Intent().putExtra("teacherOrParent", "admin")).setup().get();
        home.findViewById(R.id.notifs_btn).performClick();
        NotificationsActivity notifs = follow(home, NotificationsActivity.class);
        ListView list = (ListView) notifs.findViewById(R.id.notifications_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        // The only admin notification is a store reservation.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New reservation: School T-shirt",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contentTxt)).getText().toString());

        View filter = buttonWithText(notifs.getWindow().getDecorView(), notifs.getString(R.string.l_b_filter));
        filter.performClick();
        // The admin's filter menu has a store reservations item and no diary item.
        assertNotNull("the admin's menu", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showStoreReservations));
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showDiary));
        notifs.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showNews));
        // News has no admin rows, so the empty view shows.
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.noNotifs).getVisibility());
        // The filter is clicked again so the popup's latest menu is the one the next item comes
        // from.
        filter.performClick();
        notifs.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showStoreReservations));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.notif_row).performClick();
        // The reservation row opens the store item's details, whose title arrives from the server.
        AdminStoreDetailsActivity item = follow(notifs, AdminStoreDetailsActivity.class);
        AppHarness.idleUntil(() -> ((TextView) item.findViewById(R.id.titleTxt)).length() > 0);
        assertEquals("School T-shirt", ((TextView) item.findViewById(R.id.titleTxt)).getText().toString());
    }
}
