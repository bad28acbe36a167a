/*
 * Robolectric tests of teacher messaging, checked on screen and in SchoolServer's store: direction
 * messages, chats between teachers, and chat with a student's parents. Messages opens the tabbed
 * messages screen for teacher 101, and tabList reads the list of whichever tab page is current.
 * Tests that switch tabs idle the main looper before calling tabList. WriteScienceFairMessage
 * posts through the new-thread form and gives its result back to the chat by hand. Each test that
 * adds records removes them in a finally block, matching them by title or message text.
 */
package pellezo.schoolms.ui.teacher;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;
import pellezo.schoolms.ui.teacher.chatActivity.TeacherChatActivity;
import pellezo.schoolms.ui.teacher.contactActivity.ContactsActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.DirectionMsgsActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.ListOfTeachersActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ModulesAndClassesActivity;
import schoolserver.SchoolServer;

import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.accueil;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.dialog;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.dialogMsg;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.home;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.list;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.row;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.text;
import static pellezo.schoolms.ui.teacher.TeacherJobsTest.tile;

/**
 * Teacher jobs on messages and on the chat with parents from the teacher's home screens, as
 * TeacherJobsTest reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherMessagesTest {

    /**
     * JUnit calls this before every test method, so AppHarness.startServer runs before any screen
     * is opened.
     */
    @Before
    public void setUp() {
        AppHarness.startServer();
    }

    static DirectionMsgsActivity messages() {
        TeacherAccueilActivity a = accueil("101");
        // openMsgs is the button's click handler called directly, with null for the clicked view.
        a.openMsgs(null); // the messages button
        DirectionMsgsActivity msgs = follow(a, DirectionMsgsActivity.class);
        // Idling lets the pager build its first page, so tabList finds a fragment with a view.
        shadowOf(Looper.getMainLooper()).idle();
        return msgs;
    }

    /** The list of the message tab now on screen. */
    static ListView tabList(DirectionMsgsActivity msgs) {
        ViewPager pager = (ViewPager) msgs.findViewById(R.id.pager);
        // instantiateItem is asked for the current position, so the result follows whichever tab
        // was last selected and idled.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (ListView) page.getView().findViewById(R.id.news_listview);
    }

    /** Writes the "Science fair" message from the chat's header button and hands it back to the chat. */
    static void writeScienceFairMessage(TeachersChatActivity chat) {
        chat.addNewMsg(null);
        // The request is kept to hand the form's result back to the same chat afterwards.
        Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
        BeeforumNewThreadActivity write = follow(chat, BeeforumNewThreadActivity.class);
        ((EditText) write.findViewById(R.id.postTitle)).setText("Science fair");
        ((EditText) write.findViewById(R.id.postContent)).setText("Can CM2 B join the fair on Friday?");
        write.findViewById(R.id.sendBtn).performClick();
        // The form confirms the post with a msgsText2 dialog once the server answers; the result
        // is read only after that.
        AppHarness.idleUntil(() -> write.getString(R.string.msgsText2).equals(dialogMsg()));
        dialog().findViewById(R.id.okBtn).performClick();
        // Robolectric does not return activity results by itself, so the form's result code and
        // intent are delivered to the chat here.
        shadowOf(chat).receiveResult(request, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
    }

    // ---- messages ----

    @Test
    public void directionMessageOpensInItsDetails() {
        DirectionMsgsActivity msgs = messages();
        ListView direction = tabList(msgs);
        AppHarness.idleUntil(() -> direction.getAdapter() != null);
        // Only at least one message is required, so more seeded messages do not break the test.
        assertTrue(direction.getAdapter().getCount() >= 1);
        View first = row(direction, 0);
        String title = text(first, R.id.title);
        // The click goes to the newsRow view inside the list row.
        first.findViewById(R.id.newsRow).performClick();
        newsDetailsActivity details = follow(msgs, newsDetailsActivity.class);
        TextView shown = (TextView) details.findViewById(R.id.titleTxt);
        // The details title is filled only after loading, so the test waits for text.
        AppHarness.idleUntil(() -> shown.getText().length() > 0);
        // The list title must begin with the details title, so the list may show more text after
        // it.
        assertTrue(title.startsWith(shown.getText().toString()));
    }

    @Test
    public void messageToATeacherIsKeptAndShownInTheirChat() {
        try {
            DirectionMsgsActivity msgs = messages();
            TabLayout tabs = (TabLayout) msgs.findViewById(R.id.tab_layout);
            // Tab 1 is the teachers' conversations tab.
            tabs.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            ListView talks = tabList(msgs);
            AppHarness.idleUntil(() -> talks.getAdapter() != null);
            assertEquals("with Salma", "Salma Tazi", text(row(talks, 0), R.id.title).trim());

            msgs.addNewMsg(null); // the header's new message button, on the teachers' tab
            ListOfTeachersActivity teachers = follow(msgs, ListOfTeachersActivity.class);
            ListView all = list(teachers, R.id.teachers_listview);
            AppHarness.idleUntil(() -> all.getAdapter() != null);
            // Index 1 is the second entry in the order the existing comment gives.
            int karim = 1; // Amina, Karim, Salma, Youssef, Hassan
            assertEquals("Karim Idrissi", text(row(all, karim), R.id.studentName).trim());
            row(all, karim).performClick();
            TeachersChatActivity chat = follow(teachers, TeachersChatActivity.class);
            // Either an empty-thread label or a filled list counts as loaded, since a thread with
            // no messages may show only the label.
            AppHarness.idleUntil(() -> chat.findViewById(R.id.noMsgsTxt).getVisibility() == View.VISIBLE
                    || ((ListView) chat.findViewById(R.id.messagesContainer)).getAdapter() != null);

            writeScienceFairMessage(chat);
            ListView shown = (ListView) chat.findViewById(R.id.messagesContainer);
            assertEquals(1, shown.getAdapter().getCount());
            // Exactly one record from teacher 101 to teacher 102 with this title, so the post was
            // not stored twice.
            assertEquals(1, SchoolServer.store().where("teachers_messages", "id_prof", "101", "id_teacher", "102", "title", "Science fair").size());

            // Opening the chat again builds a new screen from the server, so a count of 1 shows
            // the message was kept and not just added on screen.
            row(all, karim).performClick();
            TeachersChatActivity again = follow(teachers, TeachersChatActivity.class);
            ListView reloaded = (ListView) again.findViewById(R.id.messagesContainer);
            AppHarness.idleUntil(() -> reloaded.getAdapter() != null);
            assertEquals(1, reloaded.getAdapter().getCount());
        } finally {
            // has("title") is checked first because Gson's get returns null for a missing member,
            // and getAsString on it would throw.
            SchoolServer.store().table("teachers_messages").removeIf(m -> m.has("title") && "Science fair".equals(m.get("title").getAsString()));
        }
    }

    @Test
    public void messageWrittenInAChatOpenedOfflineShowsInIt() {
        try {
            DirectionMsgsActivity msgs = messages();
            TabLayout tabs = (TabLayout) msgs.findViewById(R.id.tab_layout);
            tabs.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            msgs.addNewMsg(null);
            ListOfTeachersActivity teachers = follow(msgs, ListOfTeachersActivity.class);
            ListView all = list(teachers, R.id.teachers_listview);
            AppHarness.idleUntil(() -> all.getAdapter() != null);
            // The returned NetworkInfo is kept so the same network can be restored with online.
            NetworkInfo network = AppHarness.offline();
            row(all, 1).performClick(); // Karim
            TeachersChatActivity chat = follow(teachers, TeachersChatActivity.class); // the thread does not load
            // The network comes back before writing so that the post reaches the server, while the
            // chat screen was still opened with nothing loaded.
            AppHarness.online(network);

            writeScienceFairMessage(chat);
            ListView shown = (ListView) chat.findViewById(R.id.messagesContainer);
            // The posted message still appears, and the list is made visible, even though the
            // thread never loaded when the chat opened.
            assertEquals(1, shown.getAdapter().getCount());
            assertEquals(View.VISIBLE, shown.getVisibility());
        } finally {
            SchoolServer.store().table("teachers_messages").removeIf(m -> m.has("title") && "Science fair".equals(m.get("title").getAsString()));
        }
    }

    // ---- chat with parents ----

    @Test
    public void teacherChatsWithAStudentsParentsAndLoadsOlderMessages() {
        for (int i = 0; i < 12; i++) { // an older conversation, more than one page
            com.google.gson.JsonObject old = new com.google.gson.JsonObject();
            old.addProperty("id_student", "201");
            old.addProperty("id_prof", "101");
            // Each seeded message is from the parent (from_parent 1) to teacher 101 about student
            // 201.
            old.addProperty("id_parent", "1");
            old.addProperty("from_parent", 1);
            old.addProperty("message", "Earlier question " + i);
            // Days 1 to 12, zero-padded, give twelve distinct, ascending timestamps.
            old.addProperty("date", String.format("2020-01-%02d 10:00:00", i + 1));
            SchoolServer.store().insert("chat", old);
        }
        try {
            HomeTeacherActivity home = home("101");
            // Tile index 4 opens the contacts flow; row 1 is again the CM1 A class.
            tile(home, 4);
            ModulesAndClassesActivity modules = follow(home, ModulesAndClassesActivity.class);
            row(list(modules, R.id.modules_classes_list), 1).findViewById(R.id.class_adapter_layout).performClick();
            ContactsActivity contacts = follow(modules, ContactsActivity.class);
            ListView students = list(contacts, R.id.allProfsListview);
            AppHarness.idleUntil(() -> students.getAdapter() != null);
            assertEquals("Lina and Sara", 2, students.getAdapter().getCount());

            View lina = row(students, 0);
            lina.performClick();
            TeacherChatActivity chat = follow(contacts, TeacherChatActivity.class);
            ListView talk = (ListView) chat.findViewById(R.id.messagesContainer);
            AppHarness.idleUntil(() -> talk.getAdapter() != null);
            int page = talk.getAdapter().getCount();
            // The chat first shows only the newest page, ten messages, of the fourteen in the
            // thread.
            assertEquals("the newest page", 10, page);

            ((EditText) chat.findViewById(R.id.messageEdit)).setText("See you at the meeting.");
            chat.sendMessage(null);
            // Sending adds the message to the shown list, so the count goes from 10 to 11.
            AppHarness.idleUntil(() -> talk.getAdapter().getCount() == page + 1);
            assertEquals(1, SchoolServer.store().where("chat", "id_student", "201", "message", "See you at the meeting.").size());

            chat.loadMore();
            AppHarness.idleUntil(() -> talk.getAdapter().getCount() > page + 1);
            // Two seeded messages plus the twelve inserted give 14, plus the one sent gives 15, so
            // no message from the first page is shown twice after loadMore.
            assertEquals("the seed's two and the twelve older ones, once each", 14 + 1, talk.getAdapter().getCount());
        } finally {
            // Removes the twelve inserted messages by their prefix and the sent one by its exact
            // text, leaving the seeded messages.
            SchoolServer.store().table("chat").removeIf(c -> c.has("message") && (c.get("message").getAsString().startsWith("Earlier question")
                    || c.get("message").getAsString().equals("See you at the meeting.")));
        }
    }
}
