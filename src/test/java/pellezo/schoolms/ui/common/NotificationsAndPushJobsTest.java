package pellezo.schoolms.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.remoteNotification.MyGcmListenerService;
import pellezo.schoolms.model.MSStudent;
import schoolserver.SchoolServer;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J39 notifications and J43 push messages, reached as the users reach them, against the API
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndPushJobsTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
        MSCacheManager.getInstance().invalidateCache();
    }

    private static void parentPrefs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenParent", false)
                .putString("loginCredential", "1")
                .putString("loginCredentialParent", "1")
                .putString("firstnameParent", "Nadia")
                .commit();
    }

    /** Starts the activity the given one started last, with the intent it gave. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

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
        home.findViewById(R.id.notif_btn).performClick();
        NotificationsActivity notifs = follow(home, NotificationsActivity.class);
        ListView list = (ListView) notifs.findViewById(R.id.notifications_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        buttonWithText(notifs.getWindow().getDecorView(), notifs.getString(R.string.l_b_filter)).performClick();
        notifs.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showDiary));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New homework in Mathematics", ((TextView) row.findViewById(R.id.contentTxt)).getText().toString());

        row.findViewById(R.id.notif_row).performClick();
        AppHarness.idleUntil(() -> shadowOf(notifs).peekNextStartedActivity() != null);
        AgendaNotifActivity agenda = follow(notifs, AgendaNotifActivity.class);
        ExpandableListView agendaList = (ExpandableListView) agenda.findViewById(R.id.agenda_list);
        AppHarness.idleUntil(() -> agendaList.getExpandableListAdapter() != null);
        assertTrue(((TextView) agenda.findViewById(R.id.title)).getText().toString().contains("Lina"));
        assertEquals(2, agendaList.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pushMessageForAParentPostsANotificationThatOpensTheAgendaAndTheTokenReachesTheServer() {
        parentPrefs();
        Robolectric.buildActivity(ParentAccueilActivity.class, new Intent().putExtra("teacherOrParent", "parent")).setup();
        AppHarness.idleUntil(() -> SchoolServer.store().first("devices", "_user", "1") != null);
        assertNotNull("the parent's device token is stored", SchoolServer.store().first("devices", "_user", "1"));

        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        Map<String, String> data = new HashMap<>();
        data.put("code", "1");
        data.put("message", "New homework in Mathematics");
        data.put("params", "{\"code\":\"1\",\"id_class\":\"1\",\"date\":\"" + tomorrow + "\"}");
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage("/topics/school", data));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(AgendaNotifActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Lina", ((MSStudent) tap.getSerializableExtra("STUDENT")).getFirst_name());

        AgendaNotifActivity agenda = Robolectric.buildActivity(AgendaNotifActivity.class, tap).setup().get();
        ExpandableListView agendaList = (ExpandableListView) agenda.findViewById(R.id.agenda_list);
        AppHarness.idleUntil(() -> agendaList.getExpandableListAdapter() != null);
        assertEquals(2, agendaList.getExpandableListAdapter().getGroupCount());
    }
}
