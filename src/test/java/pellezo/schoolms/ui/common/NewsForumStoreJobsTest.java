package pellezo.schoolms.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.ui.common.activitiesActivity.FullScreenImagesActivity;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.sondageDetailsActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumCommentsActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.ui.common.storeActivity.ReservationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreDetailsActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J40 news and surveys, J41 forum and J42 store, reached from the parent's and the director's
 * homes, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsForumStoreJobsTest {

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

    private static void directorPrefs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenTeacher", false)
                .putString("loginCredentialTeacher", "104")
                .putString("firstnameTeacher", "Youssef")
                .putString("admin", "1")
                .commit();
    }

    private static ParentAccueilActivity parentHome() {
        parentPrefs();
        return Robolectric.buildActivity(ParentAccueilActivity.class,
                new Intent().putExtra("teacherOrParent", "parent")).setup().get();
    }

    private static AdminAcceuilActivity directorHome() {
        directorPrefs();
        return Robolectric.buildActivity(AdminAcceuilActivity.class,
                new Intent().putExtra("teacherOrParent", "admin")).setup().get();
    }

    /** Starts the activity the given one started last, with the intent it gave. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Presses the confirming button of the dialog on screen. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okBtn).performClick();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    private static ListView listIn(Fragment fragment, int id) {
        AppHarness.idleUntil(() -> fragment.getView() != null && fragment.getView().findViewById(id) != null
                && ((ListView) fragment.getView().findViewById(id)).getAdapter() != null);
        return (ListView) fragment.getView().findViewById(id);
    }

    @Test
    public void parentReadsNewsWithPhotosLoadsMoreAndVotesInASurvey() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.direction_btn).performClick();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        Fragment newsTab = admin.getSupportFragmentManager().getFragments().get(0);
        ListView news = listIn(newsTab, R.id.news_listview);
        assertEquals("the parent sees the news for parents", 1, news.getAdapter().getCount());

        // more by date: an older item the first page did not hold comes when the list scrolls to
        // a multiple of ten rows
        JsonObject older = new JsonObject();
        older.addProperty("title", "Book week");
        older.addProperty("message", "Bring a book to share.");
        older.addProperty("date", "2000-01-10 09:00:00");
        older.addProperty("for_parent", "1");
        older.addProperty("for_prof", "1");
        older = SchoolServer.store().insert("news", older, "id_news");
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(news, "mOnScrollListener")).onScroll(news, 0, 10, 10);
        AppHarness.idleUntil(() -> news.getAdapter().getCount() == 2);
        assertEquals("Book week", ((TextView) news.getAdapter().getView(1, null, news).findViewById(R.id.title)).getText().toString());
        SchoolServer.store().delete("news", older.get("id").getAsString());

        news.getAdapter().getView(0, null, news).findViewById(R.id.newsRow).performClick();
        newsDetailsActivity details = follow(admin, newsDetailsActivity.class);
        assertEquals("Spring fair", ((TextView) details.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.deleteBtn).getVisibility());
        GridView photos = (GridView) details.findViewById(R.id.photosGrid);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.image).performClick();
        FullScreenImagesActivity full = follow(details, FullScreenImagesActivity.class);
        assertNotNull(full);
    }

    @Test
    public void parentVotesInASurveyAndTheServerCountsIt() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.direction_btn).performClick();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        Fragment surveyTab = admin.getSupportFragmentManager().getFragments().get(1);
        ListView surveys = listIn(surveyTab, R.id.sondage_listView);
        assertEquals(2, surveys.getAdapter().getCount());

        surveys.getAdapter().getView(0, null, surveys).findViewById(R.id.surveyRow).performClick();
        sondageDetailsActivity details = follow(admin, sondageDetailsActivity.class);
        ListView items = (ListView) details.findViewById(R.id.items_listview);
        assertEquals(2, items.getAdapter().getCount());
        items.getChildAt(1).findViewById(R.id.itemRBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("survey_responses", "_user", "1", "id_survey", "1") != null);
        assertEquals("2", SchoolServer.store().first("survey_responses", "_user", "1", "id_survey", "1").get("id_survey_item").getAsString());
    }

    @Test
    public void directorDeletesANewsItem() {
        JsonObject item = new JsonObject();
        item.addProperty("title", "Closed on Friday");
        item.addProperty("message", "The school is closed on Friday.");
        item.addProperty("date", "2099-01-01 09:00:00");
        item.addProperty("for_parent", "1");
        item.addProperty("for_prof", "1");
        String id = SchoolServer.store().insert("news", item, "id_news").get("id").getAsString();
        AdminAcceuilActivity home = directorHome();
        home.findViewById(R.id.direction_btn).performClick();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        ListView news = listIn(admin.getSupportFragmentManager().getFragments().get(0), R.id.news_listview);
        news.getAdapter().getView(0, null, news).findViewById(R.id.newsRow).performClick();
        newsDetailsActivity details = follow(admin, newsDetailsActivity.class);
        assertEquals("Closed on Friday", ((TextView) details.findViewById(R.id.titleTxt)).getText().toString());
        details.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("news", "id", id) == null);
        assertNull(SchoolServer.store().first("news", "id", id));
    }

    @Test
    public void parentPostsAThreadCommentsAndDeletesIt() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.beeforum_btn).performClick();
        BeeforumActivity forum = follow(home, BeeforumActivity.class);
        ListView threads = (ListView) forum.findViewById(R.id.beeforum_list);
        AppHarness.idleUntil(() -> threads.getAdapter() != null);
        assertEquals(2, threads.getAdapter().getCount());

        forum.findViewById(R.id.addNewBtn).performClick();
        BeeforumNewThreadActivity post = follow(forum, BeeforumNewThreadActivity.class);
        post.findViewById(R.id.sendBtn).performClick();
        assertEquals("empty fields are refused", post.getString(R.string.beeforumText12), dialogMessage());
        ((EditText) post.findViewById(R.id.postTitle)).setText("Book swap");
        ((EditText) post.findViewById(R.id.postContent)).setText("Swap your read books on Monday.");
        post.findViewById(R.id.sendBtn).performClick();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_threads", "title", "Book swap") != null);
        JsonObject thread = SchoolServer.store().first("forum_threads", "title", "Book swap");
        assertEquals("1", thread.get("_user").getAsString());

        BeeforumActivity again = Robolectric.buildActivity(BeeforumActivity.class, forum.getIntent()).setup().get();
        ListView list = (ListView) again.findViewById(R.id.beeforum_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        BeeforumCommentsActivity comments = follow(again, BeeforumCommentsActivity.class);
        assertEquals("Book swap", ((TextView) comments.findViewById(R.id.threadTitle)).getText().toString());
        comments.findViewById(R.id.postBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.commentEdittext)).setText("Count me in");
        confirm();
        String threadId = thread.get("id").getAsString();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_comments", "id_forum_thread", threadId) != null);

        comments.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_threads", "id", threadId) == null);
        assertNull(SchoolServer.store().first("forum_threads", "id", threadId));
    }

    @Test
    public void parentReservesAnItemSeesItAndCancelsIt() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.store_btn).performClick();
        StoreActivity store = follow(home, StoreActivity.class);
        ListView items = (ListView) store.findViewById(R.id.store_list);
        AppHarness.idleUntil(() -> items.getAdapter() != null);
        assertEquals(View.GONE, store.findViewById(R.id.addNewBtn).getVisibility());

        int row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View v = items.getAdapter().getView(i, null, items);
            if ("Notebook pack".contentEquals(((TextView) v.findViewById(R.id.titleTxt)).getText())) row = i;
        }
        items.getAdapter().getView(row, null, items).findViewById(R.id.storeRow).performClick();
        StoreDetailsActivity details = follow(store, StoreDetailsActivity.class);
        assertEquals("1", ((TextView) details.findViewById(R.id.countTxt)).getText().toString());
        details.findViewById(R.id.plusBtn).performClick();
        details.findViewById(R.id.bookBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("reservations", "_user", "1", "id_item", "2") != null);
        JsonObject reservation = SchoolServer.store().first("reservations", "_user", "1", "id_item", "2");
        assertEquals("2", reservation.get("number").getAsString());

        store.findViewById(R.id.reservationsBtn).performClick();
        ReservationsActivity mine = follow(store, ReservationsActivity.class);
        ListView reservations = (ListView) mine.findViewById(R.id.reservations_list);
        AppHarness.idleUntil(() -> reservations.getAdapter() != null);
        assertTrue(reservations.getAdapter().getCount() >= 2);
        reservations.getAdapter().getView(0, null, reservations).findViewById(R.id.cancelReservationBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> "cancelled".equals(reservation.get("status").getAsString()));
        assertEquals("cancelled", reservation.get("status").getAsString());
    }
}
