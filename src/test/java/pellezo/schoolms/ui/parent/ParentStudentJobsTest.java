/*
 * Robolectric tests of the screens reached from a child's menu: monthly and daily evaluations,
 * reports, documents, absences, teacher and direction messages, and bus tracking. Each test starts
 * from registeredParent() and opens its screen with the ParentScreens helpers, mostly through
 * open() or studentHome(). The tests assert on views and on store rows. Rows that a test inserts,
 * edits or removes are restored in finally blocks.
 */
package pellezo.schoolms.ui.parent;

import android.Manifest;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesDetailsActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.ui.parent.absenceActivity.AbsenceActivity;
import pellezo.schoolms.ui.parent.busTrackingActivity.BusTrackingActivity;
import pellezo.schoolms.ui.parent.chatActivity.ParentChatActivity;
import pellezo.schoolms.ui.parent.contactActivity.ContactsActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.ParentsDirectionMsgsActivity;
import pellezo.schoolms.ui.parent.dialyEvaluationActivity.DailyEvaluationActivity;
import pellezo.schoolms.ui.parent.evaluationGraphActivity.EvaluationGraphActivity;
import pellezo.schoolms.ui.parent.homeStudentActivity.HomeStudentActivity;
import pellezo.schoolms.ui.parent.monthEvaluationActivity.MonthEvaluationActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;
import pellezo.schoolms.ui.parent.reportsActivity.StudentReportActivity;
import pellezo.schoolms.ui.parent.studentDocsActivity.StudentDocsActivity;
import schoolserver.SchoolServer;
import schoolserver.Store;

import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pellezo.schoolms.ui.parent.ParentScreens.*;

/**
 * Parent jobs from Lina's (201, class 1) or Adam's (202, class 2) menu as parent 1
 * reaches it, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentStudentJobsTest {

    /**
     * Tests read rows from this store and also edit them in place to change what the server
     * answers.
     */
    private final Store store = SchoolServer.store();

    @Before
    public void setUp() {
        registeredParent();
    }

    /**
     * The first child's monthly evaluation must have a tab for each of two modules, with the first
     * week's comment and count on each page. The graph button must open a visible chart whose
     * first data set has one entry.
     */
    @Test
    public void monthEvaluationHasATabPerModuleAndOpensTheWeeklyCurve() {
        MonthEvaluationActivity month = open(0, EVALUATION, MonthEvaluationActivity.class);
        TabLayout tabs = find(month, R.id.tab_layout);
        AppHarness.idleUntil(() -> tabs.getTabCount() > 0);
        layout(month.getWindow().getDecorView());
        AppHarness.idleFor(200);
        assertEquals("Maths and French for class 1", 2, tabs.getTabCount());
        assertEquals("Good work", text(month, R.id.week1_comment));
        assertEquals("one 2 in Maths", "1", text(month, R.id.week1_two_nbr));
        tabs.getTabAt(1).select();
        // Each tab's page is its own fragment and reuses the same view ids. Reading from fragment
        // 1's view gets the second tab's values, not the first's.
        View french = month.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("Excellent", text(french, R.id.week1_comment));
        assertEquals("no 2 in French", "0", text(french, R.id.week1_two_nbr));

        month.findViewById(R.id.openGraphBtn).performClick();
        EvaluationGraphActivity graph = follow(month, EvaluationGraphActivity.class);
        LineChart chart = find(graph, R.id.chart1);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(1, chart.getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void dailyEvaluationShowsTheDayAndLoadsAnotherPickedDay() throws Exception {
        DailyEvaluationActivity daily = open(0, DAILY, DailyEvaluationActivity.class);
        ListView criteria = find(daily, R.id.criteria_list);
        AppHarness.idleUntil(() -> criteria.getAdapter() != null);
        // The five rows are two criteria plus three answer rows beneath them.
        assertEquals("two criteria and their three answers", 5, count(criteria));
        assertEquals("the teacher's text answer", "A calm and happy day.", text(row(daily, R.id.criteria_list, 4), R.id.answer));

        click(daily, R.string.l_change_date);
        CalendarView calendar = find(daily, R.id.calendarView);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Picking yesterday must load that day. Nothing is stored for it, so the empty notice
        // shows and the list hides.
        AppHarness.pickDay(calendar, yesterday);
        AppHarness.idleUntil(() -> daily.findViewById(R.id.noDailyEval).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.noDailyEval).getVisibility());
        assertEquals(View.GONE, criteria.getVisibility());
        // Both sides use the default locale, so the expected header matches the screen's own
        // formatting.
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(yesterday.getTime()), text(daily, R.id.dailyEvalDate));
    }

    /**
     * The first child has one report. Opening it must start a viewer intent for a PDF.
     */
    @Test
    public void reportIsListedAndOpensAsPdf() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ListOfReportsActivity reports = open(0, REPORTS, ListOfReportsActivity.class);
        ListView list = find(reports, R.id.reports_listview);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, count(list));
        row(reports, R.id.reports_listview, 0).findViewById(R.id.report_row).performClick();
        StudentReportActivity report = follow(reports, StudentReportActivity.class);
        // The viewer is started only after the report has been fetched. peek waits without
        // consuming the intent, so getNextStartedActivity below still returns it.
        AppHarness.idleUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(report).getNextStartedActivity();
        assertNotNull("a PDF viewer is asked for", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void classDocumentOpensInActivityDetails() {
        // A JPG document is added to the seeded documents. It must show in the second module group
        // after the existing poem entry.
        JsonObject photo = store.insert("documents", JsonParser.parseString(
                "{\"id_entity\":\"3\",\"title\":\"Poem photo\",\"doc\":\"poem.jpg\",\"date\":\"2000-01-01 12:00:00\"}").getAsJsonObject());
        try {
            StudentDocsActivity docs = open(0, DOCS, StudentDocsActivity.class);
            ExpandableListView modules = find(docs, R.id.modules_exams_list);
            AppHarness.idleUntil(() -> modules.getExpandableListAdapter() != null);
            assertEquals("Maths and French", 2, modules.getExpandableListAdapter().getGroupCount());
            // The child views are built straight from the adapter, so the group need not be
            // expanded on screen.
            View poem = modules.getExpandableListAdapter().getChildView(1, 0, true, null, modules);
            assertEquals("Poem to learn", text(poem, R.id.reportTitle));
            poem.findViewById(R.id.report_row).performClick();
            ActivitiesDetailsActivity details = follow(docs, ActivitiesDetailsActivity.class);
            assertEquals("Poem to learn", text(details, R.id.titleTxt));
            View jpg = modules.getExpandableListAdapter().getChildView(1, 1, true, null, modules);
            // The type label of a .jpg document shows IMG.
            assertEquals("IMG", text(jpg, R.id.pdfIcon));
            jpg.findViewById(R.id.report_row).performClick();
            assertEquals("Poem photo", text(follow(docs, ActivitiesDetailsActivity.class), R.id.titleTxt));
        } finally {
            // The inserted row is removed as that same object, while holding the store's lock.
            synchronized (store) {
                store.table("documents").remove(photo);
            }
        }
    }

    /**
     * The menu's absence button must be visible. It must open one absence day with a count ending
     * in (1), and the send-message button must start a new thread flagged as about an absence.
     */
    @Test
    public void absenceDaysAndTheMessageToTheSchool() {
        HomeStudentActivity menu = studentHome(0);
        assertEquals("the parent's way to the absences", View.VISIBLE, menu.findViewById(R.id.parentsAbsenceBtn).getVisibility());
        menu.findViewById(R.id.parentsAbsenceBtn).performClick();
        AbsenceActivity absence = follow(menu, AbsenceActivity.class);
        ListView days = find(absence, R.id.absence_listView);
        AppHarness.idleUntil(() -> days.getAdapter() != null);
        assertEquals(1, count(days));
        assertTrue(text(absence, R.id.absenceCount).endsWith("(1)"));

        click(absence, R.string.l_send_absence_msg);
        Intent message = shadowOf(absence).getNextStartedActivity();
        assertEquals(BeeforumNewThreadActivity.class.getName(), message.getComponent().getClassName());
        assertTrue(message.getBooleanExtra("absence", false));
    }

    /**
     * The first child's two teachers are listed. Opening the first shows two messages. Sending one
     * must add exactly one chat row, with parent 1 as author, grow the list to three and empty the
     * input.
     */
    @Test
    public void teachersListedAndAMessageSentIsKeptAndShown() {
        ContactsActivity contacts = open(0, CHAT, ContactsActivity.class);
        ListView teachers = find(contacts, R.id.allProfsListview);
        AppHarness.idleUntil(() -> teachers.getAdapter() != null);
        assertEquals("Lina's two teachers", 2, count(teachers));
        row(contacts, R.id.allProfsListview, 0).performClick();
        ParentChatActivity chat = follow(contacts, ParentChatActivity.class);
        ListView messages = find(chat, R.id.messagesContainer);
        AppHarness.idleUntil(() -> messages.getAdapter() != null);
        assertEquals(2, count(messages));

        // The count is taken before sending, so the assertion checks for exactly one new row.
        int before = store.where("chat", "id_student", "201").size();
        ((EditText) find(chat, R.id.messageEdit)).setText("Thank you!");
        click(chat, R.string.l_send);
        // The send is asynchronous. Three shown messages mark that the reply has been handled.
        AppHarness.idleUntil(() -> count(messages) == 3);
        List<JsonObject> kept = store.where("chat", "id_student", "201", "message", "Thank you!");
        try {
            assertEquals(before + 1, store.where("chat", "id_student", "201").size());
            assertEquals(1, kept.size());
            assertEquals("1", field(kept.get(0), "id_parent"));
            assertEquals(3, count(messages));
            assertEquals("", text(chat, R.id.messageEdit));
        } finally {
            // Every row that matched the sent text is deleted, so later message counts start from
            // the seeded two.
            for (JsonObject m : kept) store.delete("chat", field(m, "id"));
        }
    }

    /**
     * The direction button must show the first child's conversation with the direction, counting
     * messages in both directions.
     */
    @Test
    public void directionButtonShowsTheStudentsConversationWithTheDirection() {
        ContactsActivity contacts = open(0, CHAT, ContactsActivity.class);
        find(contacts, R.id.directionBtn).performClick();
        ParentsDirectionMsgsActivity direction = follow(contacts, ParentsDirectionMsgsActivity.class);
        ListView messages = find(direction, R.id.news_listview);
        AppHarness.idleUntil(() -> messages.getAdapter() != null);
        assertEquals("Lina's messages with the direction, both ways", 2, count(messages));
    }

    /**
     * The direction screen is opened while offline, so nothing loads. Back online, a message
     * written from it must end up as the list's only visible item after the result returns.
     */
    @Test
    public void messageToTheDirectionWrittenAfterAnOfflineOpeningShows() {
        ContactsActivity contacts = open(0, CHAT, ContactsActivity.class);
        // offline() returns the network state that online() needs to bring back.
        NetworkInfo network = AppHarness.offline();
        find(contacts, R.id.directionBtn).performClick();
        ParentsDirectionMsgsActivity direction = follow(contacts, ParentsDirectionMsgsActivity.class); // nothing loads
        AppHarness.online(network);

        // The add button's handler is called directly; it does not use its view argument here.
        direction.addNewMsg(null);
        // peek keeps the request intent so receiveResult can answer it below.
        Intent request = shadowOf(direction).peekNextStartedActivityForResult().intent;
        BeeforumNewThreadActivity write = follow(direction, BeeforumNewThreadActivity.class);
        ((EditText) find(write, R.id.postTitle)).setText("Sports day");
        ((EditText) find(write, R.id.postContent)).setText("Lina will miss sports day.");
        write.findViewById(R.id.sendBtn).performClick();
        // The test waits for the dialog showing the msgsText2 text, which appears once the send
        // has been answered.
        AppHarness.idleUntil(() -> AppHarness.latestDialog() != null && write.getString(R.string.msgsText2).equals(dialogMessage()));
        List<JsonObject> kept = store.where("messages", "title", "Sports day");
        try {
            AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
            // The writing screen's result code and data are handed back to the direction screen,
            // as closing it would do.
            shadowOf(direction).receiveResult(request, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
            ListView messages = find(direction, R.id.news_listview);
            assertEquals(1, count(messages));
            assertEquals(View.VISIBLE, messages.getVisibility());
        } finally {
            for (JsonObject m : kept) store.delete("messages", field(m, "id"));
        }
    }

    /**
     * Thirteen chat rows are added for the second child and teacher 101. The chat must show the
     * newest ten. Scrolling to the top must load the older three, giving Message 0 through Message
     * 12 in order.
     */
    @Test
    public void olderMessagesLoadWhenScrolledToTheTop() {
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id_parent", "1");
            m.addProperty("id_student", "202");
            m.addProperty("id_prof", "101");
            m.addProperty("date", String.format(Locale.US, "2020-01-01 10:%02d:00", Math.min(i, 11))); // the last two in one second
            m.addProperty("message", "Message " + i);
            // i % 2 alternates the sender between the teacher (0) and the parent (1).
            m.addProperty("from_parent", i % 2);
            added.add(store.insert("chat", m));
        }
        try {
            ContactsActivity contacts = open(1, CHAT, ContactsActivity.class);
            ListView teachers = find(contacts, R.id.allProfsListview);
            AppHarness.idleUntil(() -> teachers.getAdapter() != null);
            row(contacts, R.id.allProfsListview, 0).performClick();
            ParentChatActivity chat = follow(contacts, ParentChatActivity.class);
            ListView messages = find(chat, R.id.messagesContainer);
            AppHarness.idleUntil(() -> messages.getAdapter() != null);
            assertEquals("the newest page", 10, count(messages));

            // Selecting position 0 and laying the list out brings it to the top, which makes the
            // screen load the older page.
            messages.setSelection(0);
            layout(messages);
            AppHarness.idleUntil(() -> count(messages) == 13);
            assertEquals(13, count(messages));
            assertEquals("Message 0", ((pellezo.schoolms.model.MSChatMessage) messages.getAdapter().getItem(0)).getMessage());
            assertEquals("Message 12", ((pellezo.schoolms.model.MSChatMessage) messages.getAdapter().getItem(12)).getMessage());
        } finally {
            for (JsonObject m : added) store.delete("chat", field(m, "id"));
        }
    }

    /**
     * The bus position must appear as one map marker at the stored latitude. After the newest
     * position row changes, refresh must move that same single marker.
     */
    @Test
    public void busPositionBecomesAMarkerAndRefreshMovesIt() {
        HomeStudentActivity menu = studentHome(0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.busBtn).getVisibility());
        menu.findViewById(R.id.busBtn).performClick();
        BusTrackingActivity tracking = follow(menu, BusTrackingActivity.class);
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppHarness.idleUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(33.5731, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);

        // The newest position is found by comparing date strings. This orders by time because the
        // dates are zero-padded and year-first.
        JsonObject fix = store.where("positions", "bus_id", "1").stream()
                .max(java.util.Comparator.comparing((JsonObject p) -> field(p, "date"))).get();
        String latitude = field(fix, "latitude");
        // The stored row is edited in place, so the next refresh request returns the new latitude.
        fix.addProperty("latitude", "33.6000");
        try {
            tracking.findViewById(R.id.refreshBtn).performClick();
            AppHarness.idleUntil(() -> map[0].getMarkers().get(0).getPosition().latitude > 33.59);
            assertEquals(1, map[0].getMarkers().size());
            assertEquals(33.6, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        } finally {
            fix.addProperty("latitude", latitude);
        }
    }

    /**
     * With no position row, the map loads with no marker and the call button has no number to
     * offer. After the row is restored, refresh must add the marker, and calling must offer a
     * number.
     */
    @Test
    public void busWithoutAFixYetGetsItsMarkerOnRefresh() {
        JsonObject fix = store.get("positions", "1"); // bus 1 has sent no position yet
        store.table("positions").remove(fix);
        try {
            HomeStudentActivity menu = studentHome(0);
            menu.findViewById(R.id.busBtn).performClick();
            BusTrackingActivity tracking = follow(menu, BusTrackingActivity.class);
            GoogleMap[] map = new GoogleMap[1];
            ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
            // The private loading dialog, read by reflection, is closed once the first request has
            // been answered.
            android.app.ProgressDialog loading = org.robolectric.util.ReflectionHelpers.getField(tracking, "loading");
            AppHarness.idleUntil(() -> map[0] != null && !loading.isShowing());
            tracking.findViewById(R.id.callBtn).performClick();
            // AppHarness.dialogMessage returns null when no dialog shows, unlike the asserting
            // helper in ParentScreens.
            assertEquals("no number to call yet", null, AppHarness.dialogMessage());

            store.table("positions").add(fix);
            tracking.findViewById(R.id.refreshBtn).performClick();
            AppHarness.idleUntil(() -> !map[0].getMarkers().isEmpty());
            assertEquals(33.5731, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
            tracking.findViewById(R.id.callBtn).performClick();
            // The number comes with the position data, so it is offered only after refresh has
            // loaded it.
            assertTrue(AppHarness.dialogMessage().endsWith("+212600000105"));
        } finally {
            // The row is added only if the test failed before putting it back.
            if (!store.table("positions").contains(fix)) store.table("positions").add(fix);
        }
    }
}
