/*
 * Walks the parent's and the director's flows through news and surveys, the forum and the store.
 * For each write it checks the row left in SchoolServer's store, polling with AppHarness.idleUntil
 * because requests are answered asynchronously. parentHome and directorHome write logins and role
 * flags to ActivityPREF before they build the home activity, because the screens read those
 * preferences. Several tests insert rows the screens are expected to show before opening them, and
 * delete what they added by the end. Dialogs are answered through confirm, which presses the OK
 * button of the newest dialog.
 */
package pellezo.schoolms.ui.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.model.MSNotifParams;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.forum.MSThreadWithComments;
import pellezo.schoolms.model.store.MSStoreItem;
import pellezo.schoolms.remoteNotification.MyGcmListenerService;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.common.activitiesActivity.FullScreenImagesActivity;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.administrationActivity.newsDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.newsFragment;
import pellezo.schoolms.ui.common.administrationActivity.sondageDetailsActivity;
import pellezo.schoolms.ui.common.administrationActivity.sondageFragment;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumCommentsActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;
import pellezo.schoolms.ui.common.storeActivity.AdminStoreDetailsActivity;
import pellezo.schoolms.ui.common.storeActivity.ReservationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreDetailsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreNewItemActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import schoolserver.SchoolServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static pellezo.schoolms.AppHarness.dialogMessage;
import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News and surveys, forum and store, reached from the parent's and the director's
 * homes, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsForumStoreJobsTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
        // The cache is emptied so each list reflects the rows this test inserts and not answers
        // cached by an earlier test.
        MSCacheManager.getInstance().invalidateCache();
    }

    /**
     * Parent 1 is logged in under both login keys and marked past first use. Rows this parent
     * writes are later checked for _user 1.
     */
    private static void parentPrefs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("firstOpenParent", false)
                .putString("loginCredential", "1")
                .putString("loginCredentialParent", "1")
                .putString("firstnameParent", "Nadia")
                .commit();
    }

    /**
     * Teacher 104 with admin 1 is the director. The store test later expects 104 as the _user of
     * the item the director adds.
     */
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
        // The teacherOrParent extra tells the shared screens which role opened them; directorHome
        // passes admin the same way.
        return Robolectric.buildActivity(ParentAccueilActivity.class,
                new Intent().putExtra("teacherOrParent", "parent")).setup().get();
    }

    private static AdminAcceuilActivity directorHome() {
        directorPrefs();
        return Robolectric.buildActivity(AdminAcceuilActivity.class,
                new Intent().putExtra("teacherOrParent", "admin")).setup().get();
    }

    /** Presses the confirming button of the dialog on screen. */
    private static void confirm() {
        // Only the newest dialog is pressed, so when a second dialog opens over a first, the
        // second is the one confirmed.
        Dialog dialog = AppHarness.latestDialog();
        dialog.findViewById(R.id.okBtn).performClick();
    }

    private static ListView listIn(Fragment fragment, int id) {
        // The fragment's view and its list's adapter appear only after its data loads, so the wait
        // checks all three before the cast below.
        AppHarness.idleUntil(() -> fragment.getView() != null && fragment.getView().findViewById(id) != null
                && ((ListView) fragment.getView().findViewById(id)).getAdapter() != null);
        return (ListView) fragment.getView().findViewById(id);
    }

    private static Button buttonWithText(View v, CharSequence text) {
        // Searches depth-first for a Button with exactly this text. equals is called on the text
        // passed in, so a String matches only when the button holds plain String text; null comes
        // back when nothing matches.
        if (v instanceof Button && text.equals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        // With no match the caller's performClick throws a NullPointerException, which ends the
        // test.
        return null;
    }

    /** An image in the device's gallery: a file in storage and the media provider that names it. */
    private static Uri galleryImage() throws Exception {
        // The image is written with the placeholder bytes, so the uploaded photo can later be
        // compared byte for byte with the store's placeholder.
        File photo = new File(Environment.getExternalStorageDirectory(), "pencil-case.png");
        Files.write(photo.toPath(), SchoolServer.store().file("placeholder.png"));
        return AppHarness.galleryImage(photo);
    }

    @Test
    public void parentReadsNewsLoadsOlderItemsAndOpensAnItemsPhotos() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.direction_btn).performClick();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        // The administration screen's fragment 0 is the news tab and fragment 1 is the surveys
        // tab.
        Fragment newsTab = admin.getSupportFragmentManager().getFragments().get(0);
        ListView news = listIn(newsTab, R.id.news_listview);
        // Only one item is shown, because the seeded news the parent sees is filtered to one row.
        assertEquals("the parent sees the news for parents", 1, news.getAdapter().getCount());

        // more by date: an older item the first page did not hold comes when the list scrolls to
        // a multiple of ten rows
        JsonObject older = new JsonObject();
        older.addProperty("title", "Book week");
        older.addProperty("message", "Bring a book to share.");
        older.addProperty("date", "2000-01-10 09:00:00");
        older.addProperty("for_parent", "1");
        older.addProperty("for_prof", "1");
        // insert returns the stored row with its new id, which is kept for the delete near the
        // end.
        older = SchoolServer.store().insert("news", older, "id_news");
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(news, "mOnScrollListener")).onScroll(news, 0, 10, 10);
        // The listener is taken from AbsListView's private mOnScrollListener field and called with
        // first 0, visible 10 and total 10, as though the last of ten rows were on screen. That
        // asks for the next page even though the adapter holds one row.
        AppHarness.idleUntil(() -> news.getAdapter().getCount() == 2);
        assertEquals("Book week", ((TextView) news.getAdapter().getView(1, null, news).findViewById(R.id.title)).getText().toString());
        // and a still older one when the list scrolls there again
        JsonObject oldest = older.deepCopy();
        oldest.addProperty("title", "Library open");
        oldest.addProperty("date", "2000-01-03 09:00:00");
        oldest = SchoolServer.store().insert("news", oldest, "id_news");
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(news, "mOnScrollListener")).onScroll(news, 0, 10, 10);
        // The same scroll numbers a second time must fetch one page further.
        AppHarness.idleUntil(() -> news.getAdapter().getCount() == 3);
        assertEquals("Library open", ((TextView) news.getAdapter().getView(2, null, news).findViewById(R.id.title)).getText().toString());
        // Both inserted rows are deleted before the details check so later tests do not see them.
        SchoolServer.store().delete("news", older.get("id").getAsString());
        SchoolServer.store().delete("news", oldest.get("id").getAsString());

        // The click listener is on the newsRow view inside row 0, which is the seeded item.
        news.getAdapter().getView(0, null, news).findViewById(R.id.newsRow).performClick();
        newsDetailsActivity details = follow(admin, newsDetailsActivity.class);
        assertEquals("Spring fair", ((TextView) details.findViewById(R.id.titleTxt)).getText().toString());
        // A parent gets no delete button on the details screen.
        assertEquals(View.GONE, details.findViewById(R.id.deleteBtn).getVisibility());
        GridView photos = (GridView) details.findViewById(R.id.photosGrid);
        // Tapping the first grid photo opens the full-screen viewer.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.image).performClick();
        FullScreenImagesActivity full = follow(details, FullScreenImagesActivity.class);
        assertNotNull(full);
    }

    @Test
    public void parentVotesInASurveyAndTheServerCountsIt() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.direction_btn).performClick();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        // Fragment 1 is the surveys tab.
        Fragment surveyTab = admin.getSupportFragmentManager().getFragments().get(1);
        ListView surveys = listIn(surveyTab, R.id.sondage_listView);
        assertEquals(2, surveys.getAdapter().getCount());

        surveys.getAdapter().getView(0, null, surveys).findViewById(R.id.surveyRow).performClick();
        sondageDetailsActivity details = follow(admin, sondageDetailsActivity.class);
        ListView items = (ListView) details.findViewById(R.id.items_listview);
        assertEquals(2, items.getAdapter().getCount());
        // getChildAt reads the row that is laid out on screen. Index 1's radio button picks the
        // survey's second item.
        items.getChildAt(1).findViewById(R.id.itemRBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("survey_responses", "_user", "1", "id_survey", "1") != null);
        // The stored vote names id_survey_item 2, the item that was tapped.
        assertEquals("2", SchoolServer.store().first("survey_responses", "_user", "1", "id_survey", "1").get("id_survey_item").getAsString());

        // a code-4 push opens the survey by its id, answered by this parent
        sondageDetailsActivity pushed = Robolectric.buildActivity(sondageDetailsActivity.class, new Intent().putExtra("notifParams",
                new Gson().fromJson("{\"code\":\"4\",\"id\":\"1\"}", MSNotifParams.class))).setup().get();
        // Notification params with code 4 and id 1 are passed the way a push passes them. Once the
        // content loads, the visible achieved view marks that parent 1 has already voted.
        AppHarness.idleUntil(() -> ((TextView) pushed.findViewById(R.id.sondage_content)).length() > 0);
        assertEquals(View.VISIBLE, pushed.findViewById(R.id.achieved).getVisibility());
    }

    @Test
    public void directorDeletesANewsItemAndASurvey() {
        JsonObject item = new JsonObject();
        item.addProperty("title", "Closed on Friday");
        item.addProperty("message", "The school is closed on Friday.");
        // The date far in the future makes this item come first; for_prof 0 makes it a
        // parents-only item that the director still sees.
        item.addProperty("date", "2099-01-01 09:00:00");
        item.addProperty("for_parent", "1");
        item.addProperty("for_prof", "0");
        // The id is kept so the wait after the delete can look the row up by id.
        String id = SchoolServer.store().insert("news", item, "id_news").get("id").getAsString();
        JsonObject survey = new JsonObject();
        survey.addProperty("id_creator", "104");
        survey.addProperty("content", "Should school start at 8:30?");
        survey.addProperty("date", "2099-01-01 10:00:00");
        survey.addProperty("date_end", "2099-01-10");
        survey.addProperty("for_parent", "1");
        survey.addProperty("for_prof", "1");
        String surveyId = SchoolServer.store().insert("surveys", survey, "id_survey").get("id").getAsString();
        JsonObject choice = new JsonObject();
        choice.addProperty("id_survey", surveyId);
        choice.addProperty("item", "Yes");
        // The survey gets one item so the delete can be shown to remove survey_items rows as well.
        SchoolServer.store().insert("survey_items", choice, "id_survey_item");
        AdminAcceuilActivity home = directorHome();
        home.findViewById(R.id.direction_btn).performClick();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        ListView news = listIn(admin.getSupportFragmentManager().getFragments().get(0), R.id.news_listview);
        // The adapter from the first load is kept so the wait below can tell when pullNews has
        // replaced it.
        ListAdapter loaded = news.getAdapter();
        ((newsFragment) admin.getSupportFragmentManager().getFragments().get(0)).pullNews(); // pull to refresh
        AppHarness.idleUntil(() -> news.getAdapter() != null && news.getAdapter() != loaded);
        // The count stays the same because the parents-only item was already in the first load.
        assertEquals("the parents' news stays", loaded.getCount(), news.getAdapter().getCount());
        news.getAdapter().getView(0, null, news).findViewById(R.id.newsRow).performClick();
        newsDetailsActivity details = follow(admin, newsDetailsActivity.class);
        assertEquals("Closed on Friday", ((TextView) details.findViewById(R.id.titleTxt)).getText().toString());
        details.findViewById(R.id.deleteBtn).performClick();
        confirm();
        // After the confirm, the test polls until the row is gone from the store.
        AppHarness.idleUntil(() -> SchoolServer.store().first("news", "id", id) == null);
        assertNull(SchoolServer.store().first("news", "id", id));

        // a code-5 push opens a news item by its id, and the director deletes it from there
        String pushedId = SchoolServer.store().insert("news", item.deepCopy(), "id_news").get("id").getAsString();
        // A copy of the same item with a new id is opened with code 5 params and the admin role,
        // so the delete button shows there as well.
        newsDetailsActivity pushed = Robolectric.buildActivity(newsDetailsActivity.class, new Intent()
                .putExtra("notifParams", new Gson().fromJson("{\"code\":\"5\",\"id\":\"" + pushedId + "\"}", MSNotifParams.class))
                .putExtra("teacherOrParent", "admin")).setup().get();
        AppHarness.idleUntil(() -> ((TextView) pushed.findViewById(R.id.titleTxt)).length() > 0);
        pushed.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("news", "id", pushedId) == null);
        assertNull(SchoolServer.store().first("news", "id", pushedId));

        // Row 0 of the survey tab is the new survey, whose date puts it first.
        ListView surveys = listIn(admin.getSupportFragmentManager().getFragments().get(1), R.id.sondage_listView);
        surveys.getAdapter().getView(0, null, surveys).findViewById(R.id.surveyRow).performClick();
        sondageDetailsActivity surveyDetails = follow(admin, sondageDetailsActivity.class);
        assertEquals("Should school start at 8:30?", ((TextView) surveyDetails.findViewById(R.id.sondage_content)).getText().toString());
        surveyDetails.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("surveys", "id", surveyId) == null);
        assertNull(SchoolServer.store().first("surveys", "id", surveyId));
        // Deleting the survey also removes its item from survey_items.
        assertNull(SchoolServer.store().first("survey_items", "id_survey", surveyId));
    }

    @Test
    public void parentPostsAThreadAndCommentsOnIt() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.beeforum_btn).performClick();
        BeeforumActivity forum = follow(home, BeeforumActivity.class);
        ListView threads = (ListView) forum.findViewById(R.id.beeforum_list);
        AppHarness.idleUntil(() -> threads.getAdapter() != null);
        // The two seeded threads are listed.
        assertEquals(2, threads.getAdapter().getCount());

        forum.findViewById(R.id.addNewBtn).performClick();
        BeeforumNewThreadActivity post = follow(forum, BeeforumNewThreadActivity.class);
        post.findViewById(R.id.img).performClick(); // no storage access yet: it is asked for
        // The permission request is read back from the shadow, and each requested permission is
        // granted before the result is delivered.
        ShadowActivity.PermissionsRequest asked = shadowOf(post).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a failing background task fails here
        post.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Resetting puts back Robolectric's usual handling of background tasks for the rest of the
        // test.
        ShadowPausedAsyncTask.reset();
        post.findViewById(R.id.img).performClick();
        assertNotNull("the gallery opens once access is granted", shadowOf(post).getNextStartedActivity());
        post.findViewById(R.id.sendBtn).performClick();
        // With title and content empty, send shows beeforumText12 instead of posting.
        assertEquals("empty fields are refused", post.getString(R.string.beeforumText12), dialogMessage());
        ((EditText) post.findViewById(R.id.postTitle)).setText("Book swap");
        ((EditText) post.findViewById(R.id.postContent)).setText("Swap your read books on Monday.");
        post.findViewById(R.id.sendBtn).performClick();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_threads", "title", "Book swap") != null);
        JsonObject thread = SchoolServer.store().first("forum_threads", "title", "Book swap");
        // The new thread carries _user 1, the parent logged in by parentPrefs.
        assertEquals("1", thread.get("_user").getAsString());

        // A new forum screen built with the same Intent reloads the list, which now has the new
        // thread at position 0.
        BeeforumActivity again = Robolectric.buildActivity(BeeforumActivity.class, forum.getIntent()).setup().get();
        ListView list = (ListView) again.findViewById(R.id.beeforum_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        BeeforumCommentsActivity comments = follow(again, BeeforumCommentsActivity.class);
        assertEquals("Book swap", ((TextView) comments.findViewById(R.id.threadTitle)).getText().toString());
        // postBtn opens a dialog with a comment field, and confirm sends what was typed there.
        comments.findViewById(R.id.postBtn).performClick();
        ((EditText) AppHarness.latestDialog().findViewById(R.id.commentEdittext)).setText("Count me in");
        confirm();
        String threadId = thread.get("id").getAsString();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_comments", "id_forum_thread", threadId) != null);
        assertEquals("Count me in", SchoolServer.store().first("forum_comments", "id_forum_thread", threadId).get("content").getAsString());
        assertEquals("only the director deletes", View.GONE, comments.findViewById(R.id.deleteBtn).getVisibility());
        SchoolServer.store().delete("forum_threads", threadId);
    }

    @Test
    public void forumAndSurveysOpenedOfflineWorkOnceOnline() {
        ParentAccueilActivity home = parentHome();
        // the connection drops while the screens open
        home.findViewById(R.id.direction_btn).performClick();
        // offline returns the network info it replaced. Going offline between the click and follow
        // means the screen is created and makes its first load with no connection.
        NetworkInfo network = AppHarness.offline();
        AdministrationActivity admin = follow(home, AdministrationActivity.class);
        // The network comes back right after the screen is created, before anything else runs.
        AppHarness.online(network);
        home.findViewById(R.id.beeforum_btn).performClick();
        AppHarness.offline();
        BeeforumActivity forum = follow(home, BeeforumActivity.class);
        AppHarness.online(network);

        // pull to refresh fills the survey list the first load never got
        sondageFragment surveyTab = (sondageFragment) admin.getSupportFragmentManager().getFragments().get(1);
        // The reload is called directly on the fragment; listIn then waits for the adapter it
        // sets.
        surveyTab.pullAllSurveys();
        ListView surveys = listIn(surveyTab, R.id.sondage_listView);
        assertEquals(2, surveys.getAdapter().getCount());

        // a thread posted from the empty forum shows in it
        forum.findViewById(R.id.addNewBtn).performClick();
        // peek leaves the start request in the queue so follow can still take it, and the copy is
        // handed back with the result later.
        Intent request = shadowOf(forum).peekNextStartedActivity();
        BeeforumNewThreadActivity post = follow(forum, BeeforumNewThreadActivity.class);
        ((EditText) post.findViewById(R.id.postTitle)).setText("Lost lunchbox");
        ((EditText) post.findViewById(R.id.postContent)).setText("A blue lunchbox was left in the hall.");
        post.findViewById(R.id.sendBtn).performClick();
        AppHarness.idleUntil(() -> post.getString(R.string.beeforumText15).equals(dialogMessage()));
        confirm();
        // The result the post screen set is delivered to the forum by hand, which makes the forum
        // fill its empty list.
        shadowOf(forum).receiveResult(request, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        ListView threads = (ListView) forum.findViewById(R.id.beeforum_list);
        AppHarness.idleUntil(() -> threads.getAdapter() != null);
        // The new thread is the first MSThreadWithComments item.
        assertEquals("Lost lunchbox", ((MSThreadWithComments) threads.getAdapter().getItem(0)).getThread().getTitle());
        SchoolServer.store().delete("forum_threads", SchoolServer.store().first("forum_threads", "title", "Lost lunchbox").get("id").getAsString());
    }

    @Test
    public void directorLoadsOlderThreadsDeletesACommentAndTheThread() {
        JsonObject thread = new JsonObject();
        thread.addProperty("title", "Bus stop moved");
        thread.addProperty("content", "The stop is now at the corner.");
        thread.addProperty("pseudo", "Omar");
        thread.addProperty("date", "2099-01-01 09:00:00");
        thread.addProperty("_user", "2");
        // A far-future thread by user 2 with two comments by user 1 is inserted, so it comes first
        // in the director's list.
        String threadId = SchoolServer.store().insert("forum_threads", thread, "id_forum_thread").get("id").getAsString();
        String[] commentIds = new String[2];
        for (int i = 0; i < 2; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id_forum_thread", threadId);
            comment.addProperty("content", i == 0 ? "Thanks" : "Spam");
            comment.addProperty("pseudo", "Nadia");
            // Comment i gets hour 10 plus i, so the spam comment is the later of the two.
            comment.addProperty("date", "2099-01-01 1" + i + ":00:00");
            comment.addProperty("_user", "1");
            commentIds[i] = SchoolServer.store().insert("forum_comments", comment, "id_comment").get("id").getAsString();
        }
        AdminAcceuilActivity home = directorHome();
        home.findViewById(R.id.forum_btn).performClick();
        BeeforumActivity forum = follow(home, BeeforumActivity.class);
        // A director cannot start threads, so the add button is gone.
        assertEquals(View.GONE, forum.findViewById(R.id.addNewBtn).getVisibility());
        ListView threads = (ListView) forum.findViewById(R.id.beeforum_list);
        AppHarness.idleUntil(() -> threads.getAdapter() != null);
        // firstPage counts the seeded threads plus this one, and each older thread must land right
        // after that count.
        int firstPage = threads.getAdapter().getCount();

        // an older thread the first page did not hold comes when the list scrolls to ten rows
        JsonObject older = new JsonObject();
        older.addProperty("title", "Old uniforms");
        older.addProperty("content", "Free to a good home.");
        older.addProperty("pseudo", "Nadia");
        older.addProperty("date", "2000-01-01 09:00:00");
        older.addProperty("_user", "1");
        // The thread is dated earlier than the first page holds, so only the scroll request can
        // bring it in.
        older = SchoolServer.store().insert("forum_threads", older, "id_forum_thread");
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(threads, "mOnScrollListener")).onScroll(threads, 0, 10, 10);
        // The same reflective scroll with 10 of 10 rows triggers the next page.
        AppHarness.idleUntil(() -> threads.getAdapter().getCount() == firstPage + 1);
        assertEquals("Old uniforms", ((MSThreadWithComments) threads.getAdapter().getItem(firstPage)).getThread().getTitle());
        // and a still older one when the list scrolls there again
        JsonObject oldest = older.deepCopy();
        oldest.addProperty("title", "Lost scarf");
        oldest.addProperty("date", "1999-12-01 09:00:00");
        oldest = SchoolServer.store().insert("forum_threads", oldest, "id_forum_thread");
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(threads, "mOnScrollListener")).onScroll(threads, 0, 10, 10);
        AppHarness.idleUntil(() -> threads.getAdapter().getCount() == firstPage + 2);
        // The still older thread arrives on the page after that.
        assertEquals("Lost scarf", ((MSThreadWithComments) threads.getAdapter().getItem(firstPage + 1)).getThread().getTitle());
        SchoolServer.store().delete("forum_threads", older.get("id").getAsString());
        SchoolServer.store().delete("forum_threads", oldest.get("id").getAsString());

        shadowOf(threads).performItemClick(0);
        BeeforumCommentsActivity comments = follow(forum, BeeforumCommentsActivity.class);
        assertEquals("Bus stop moved", ((TextView) comments.findViewById(R.id.threadTitle)).getText().toString());
        ListView list = (ListView) comments.findViewById(R.id.comments_list);
        // getChildCount counts the rows laid out on screen, so waiting for 2 means both comments
        // are showing.
        AppHarness.idleUntil(() -> list.getChildCount() == 2);
        // Row 0 holds the later comment, so comments are listed newest first.
        View spam = list.getChildAt(0);
        assertEquals("Spam", ((TextView) spam.findViewById(R.id.commentContent)).getText().toString());
        spam.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_comments", "id", commentIds[1]) == null);
        assertNull(SchoolServer.store().first("forum_comments", "id", commentIds[1]));
        assertNotNull("the other comment stays", SchoolServer.store().first("forum_comments", "id", commentIds[0]));
        // A second dialog reports the deletion, and confirming it leaves one comment in the
        // adapter.
        AppHarness.idleUntil(() -> comments.getString(R.string.commentDeleted).equals(dialogMessage()));
        confirm();
        assertEquals(1, list.getAdapter().getCount());

        // The thread's own delete button on the comments screen removes the whole thread.
        comments.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("forum_threads", "id", threadId) == null);
        assertNull(SchoolServer.store().first("forum_threads", "id", threadId));
    }

    @Test
    public void activationRequestGoesToTheDirectionAndATeachersMessageToTheTeacher() {
        // as a locked child's profile starts it for the parent
        parentPrefs();
        MSStudent adam = new MSStudent();
        adam.setId_student("202");
        adam.setFirst_name("Adam");
        adam.setLast_name("Amrani");
        BeeforumNewThreadActivity request = Robolectric.buildActivity(BeeforumNewThreadActivity.class, new Intent()
                .putExtra("isDirectionMsg", true).putExtra("STUDENT", adam)
                .putExtra("teacherOrParent", "parent").putExtra("activation", true)).setup().get();
        // Nothing is typed before sending: with the activation flag the message is filled in by
        // the screen, with profileText17 as its title.
        request.findViewById(R.id.sendBtn).performClick();
        AppHarness.idleUntil(() -> SchoolServer.store().first("messages", "_user", "1", "id_student", "202") != null);
        JsonObject toDirection = SchoolServer.store().first("messages", "_user", "1", "id_student", "202");
        // The message row sent to the school carries the parent's _user 1 and the child's
        // id_student 202.
        assertEquals(request.getString(R.string.profileText17), toDirection.get("title").getAsString());
        AppHarness.idleUntil(() -> request.getString(R.string.msgsText2).equals(dialogMessage()));
        assertEquals(request.getString(R.string.msgsText2), dialogMessage());
        // The test deletes its message row so later lookups by this user and student find nothing.
        SchoolServer.store().delete("messages", toDirection.get("id").getAsString());

        // as the supervisor's chat with a teacher starts it
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit()
                .putString("loginCredentialTeacher", "103").commit();
        // Teacher 103 writes to teacher 102, who is given as the TEACHER extra. The stored row
        // keeps the sender in id_prof and the recipient in id_teacher.
        MSTeacher karim = new MSTeacher();
        karim.setId_prof("102");
        karim.setFirst_name("Karim");
        BeeforumNewThreadActivity post = Robolectric.buildActivity(BeeforumNewThreadActivity.class, new Intent()
                .putExtra("isTeacherMsg", true).putExtra("TEACHER", karim)).setup().get();
        ((EditText) post.findViewById(R.id.postTitle)).setText("Exam dates");
        ((EditText) post.findViewById(R.id.postContent)).setText("Please send the CM1 A exam dates.");
        post.findViewById(R.id.sendBtn).performClick();
        AppHarness.idleUntil(() -> SchoolServer.store().first("teachers_messages", "title", "Exam dates") != null);
        JsonObject toTeacher = SchoolServer.store().first("teachers_messages", "title", "Exam dates");
        // A swap of the two ids would fail here.
        assertEquals("103", toTeacher.get("id_prof").getAsString());
        assertEquals("102", toTeacher.get("id_teacher").getAsString());
        SchoolServer.store().delete("teachers_messages", toTeacher.get("id").getAsString());
    }

    @Test
    public void parentReservesAnItemSeesItAndCancelsIt() {
        ParentAccueilActivity home = parentHome();
        home.findViewById(R.id.store_btn).performClick();
        StoreActivity store = follow(home, StoreActivity.class);
        ListView items = (ListView) store.findViewById(R.id.store_list);
        AppHarness.idleUntil(() -> items.getAdapter() != null);
        assertEquals(View.GONE, store.findViewById(R.id.addNewBtn).getVisibility());

        // The row is found by its title, not its position. If the title is missing, row stays -1
        // and getView(-1) throws.
        int row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View v = items.getAdapter().getView(i, null, items);
            if ("Notebook pack".contentEquals(((TextView) v.findViewById(R.id.titleTxt)).getText())) row = i;
        }
        items.getAdapter().getView(row, null, items).findViewById(R.id.storeRow).performClick();
        StoreDetailsActivity details = follow(store, StoreDetailsActivity.class);
        // The count starts at 1, and the plus button raises it to 2 before booking.
        assertEquals("1", ((TextView) details.findViewById(R.id.countTxt)).getText().toString());
        details.findViewById(R.id.plusBtn).performClick();
        details.findViewById(R.id.bookBtn).performClick();
        confirm();
        // The reservation row for parent 1 and item 2 records the 2 chosen.
        AppHarness.idleUntil(() -> SchoolServer.store().first("reservations", "_user", "1", "id_item", "2") != null);
        JsonObject reservation = SchoolServer.store().first("reservations", "_user", "1", "id_item", "2");
        assertEquals("2", reservation.get("number_reservations").getAsString());

        store.findViewById(R.id.reservationsBtn).performClick();
        ReservationsActivity mine = follow(store, ReservationsActivity.class);
        ListView reservations = (ListView) mine.findViewById(R.id.reservations_list);
        AppHarness.idleUntil(() -> reservations.getAdapter() != null);
        assertTrue(reservations.getAdapter().getCount() >= 2);
        // Row 0 is the reservation just made, as the status check on that same row shows.
        reservations.getAdapter().getView(0, null, reservations).findViewById(R.id.cancelReservationBtn).performClick();
        confirm();
        // The test holds the store's own JsonObject, so the change is visible in place; status 2
        // marks the reservation cancelled.
        AppHarness.idleUntil(() -> "2".equals(reservation.get("status").getAsString()));
        assertEquals("2", reservation.get("status").getAsString());
        // the row, bound again as a scroll does, shows it cancelled
        AppHarness.idleUntil(() -> mine.getString(R.string.storeText7).contentEquals(((TextView) reservations.getAdapter()
                .getView(0, null, reservations).findViewById(R.id.inProgressTxt)).getText()));
        View rebound = reservations.getAdapter().getView(0, null, reservations);
        assertEquals(mine.getString(R.string.storeText7), ((TextView) rebound.findViewById(R.id.inProgressTxt)).getText().toString());
        // A row bound again shows storeText7 and keeps the cancel button invisible.
        assertEquals(View.INVISIBLE, rebound.findViewById(R.id.cancelReservationBtn).getVisibility());

        // reopened: the row shows it cancelled with its own quantity; the item counts it no more
        ReservationsActivity again = Robolectric.buildActivity(ReservationsActivity.class, mine.getIntent()).setup().get();
        ListView list = (ListView) again.findViewById(R.id.reservations_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        View cancelled = list.getAdapter().getView(0, null, list);
        assertEquals(again.getString(R.string.storeText7), ((TextView) cancelled.findViewById(R.id.inProgressTxt)).getText().toString());
        // The cancelled row still shows its quantity of 2 followed by the storeText4 unit.
        assertEquals("2 " + again.getString(R.string.storeText4), ((TextView) cancelled.findViewById(R.id.nbrOfItemsTxt)).getText().toString());
        MSService item = new MSService();
        item.addParam("id", "1");
        item.addParam("id_item", "2");
        AppHarness.Recorder answer = new AppHarness.Recorder();
        MSServiceManager.getInstance().runGetItemDetails(item, answer);
        // Item 2's details, fetched as parent 1 sees them, count no reservations after the cancel.
        assertEquals("0", ((MSStoreItem) answer.await().data.get(0)).getNumber_reservations());
    }

    @Test
    public void directorAddsAnItemWithAPhotoConfirmsAReservationAndDeletesTheItem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdminAcceuilActivity home = directorHome();
        home.findViewById(R.id.store_btn).performClick();
        StoreActivity store = follow(home, StoreActivity.class);
        ListView items = (ListView) store.findViewById(R.id.store_list);
        AppHarness.idleUntil(() -> items.getAdapter() != null);
        assertEquals(View.VISIBLE, store.findViewById(R.id.addNewBtn).getVisibility());
        // The director can add items but has no reservations list of their own.
        assertEquals(View.GONE, store.findViewById(R.id.reservationsBtn).getVisibility());

        store.findViewById(R.id.addNewBtn).performClick();
        StoreNewItemActivity add = follow(store, StoreNewItemActivity.class);
        ((EditText) add.findViewById(R.id.itemTitle)).setText("Pencil case");
        add.findViewById(R.id.sendBtn).performClick();
        // With only the title typed, send shows beeforumText14 and sends nothing.
        assertEquals("an empty field is refused", add.getString(R.string.beeforumText14), dialogMessage());
        ((EditText) add.findViewById(R.id.content)).setText("Blue pencil case with a zip.");
        ((EditText) add.findViewById(R.id.price)).setText("25");
        ((EditText) add.findViewById(R.id.quantity)).setText("12");
        add.findViewById(R.id.img).performClick();
        // The picker request the image button started is answered with a gallery URI.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(galleryImage()));
        add.findViewById(R.id.sendBtn).performClick();
        confirm();
        AppHarness.idleUntil(() -> add.getString(R.string.itemAdded).equals(dialogMessage()));
        JsonObject item = SchoolServer.store().first("store_items", "title", "Pencil case");
        // _user 104 is the director written by directorPrefs, and number_items keeps the quantity
        // as typed.
        assertEquals("104", item.get("_user").getAsString());
        assertEquals("12", item.get("number_items").getAsString());
        // src names a file the server holds, and its bytes equal those of the picked image.
        assertArrayEquals("the photo was uploaded first", SchoolServer.store().file("placeholder.png"),
                SchoolServer.store().file(item.get("src").getAsString()));
        confirm();
        // The add screen's result is delivered to the store by hand. The new item then sits at row
        // 0, with the price of 25 shown in MAD.
        shadowOf(store).receiveResult(shadowOf(store).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        assertEquals("Pencil case", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.titleTxt)).getText().toString());
        // The price label is the number followed by the currency.
        assertEquals("25 MAD", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.priceTxt)).getText().toString());

        // a parent's pending reservation of the new item, confirmed by the director
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id_item", item.get("id").getAsString());
        reservation.addProperty("_user", "2");
        reservation.addProperty("number_reservations", "3");
        reservation.addProperty("status", "0");
        reservation.addProperty("date_reservation", "2099-01-01 09:00:00");
        // A pending reservation with status 0, by user 2, for three of the new item.
        JsonObject pending = SchoolServer.store().insert("reservations", reservation, "id_reservation");
        items.getAdapter().getView(0, null, items).findViewById(R.id.storeRow).performClick();
        AdminStoreDetailsActivity details = follow(store, AdminStoreDetailsActivity.class);
        ListView reservations = (ListView) details.findViewById(R.id.reservations_list);
        AppHarness.idleUntil(() -> reservations.getAdapter() != null);
        View row = reservations.getAdapter().getView(0, null, reservations);
        assertEquals("Omar Fassi", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
        // The row shows the reserving parent's full name and a count of 3 followed by storeText4.
        assertEquals("3 " + details.getString(R.string.storeText4), ((TextView) row.findViewById(R.id.countTxt)).getText().toString());
        row.findViewById(R.id.confirmBtn).performClick();
        confirm();
        // Confirming sets status 1 on the same store row the test holds.
        AppHarness.idleUntil(() -> "1".equals(pending.get("status").getAsString()));
        assertEquals("1", pending.get("status").getAsString());
        AppHarness.idleUntil(() -> details.getString(R.string.confirmedItem).equals(dialogMessage()));
        confirm();

        // the item deleted from the screen a reservation push opens
        Map<String, String> push = new HashMap<>();
        push.put("code", "11");
        push.put("message", "New reservation: Pencil case");
        // Code 11 with id_store_item makes a reservation push whose notification opens
        // AdminStoreDetailsActivity for that item.
        push.put("params", "{\"code\":\"11\",\"id_store_item\":\"" + item.get("id").getAsString() + "\"}");
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(new RemoteMessage("/topics/school", push));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AdminStoreDetailsActivity pushed = Robolectric.buildActivity(AdminStoreDetailsActivity.class,
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        // The test waits for both the title and the reservations list, so the screen has loaded
        // before delete is pressed.
        AppHarness.idleUntil(() -> "Pencil case".contentEquals(((TextView) pushed.findViewById(R.id.titleTxt)).getText())
                && ((ListView) pushed.findViewById(R.id.reservations_list)).getAdapter() != null);
        // The delete button is found by its l_c_delete_item text, not by a view id.
        buttonWithText(pushed.getWindow().getDecorView(), pushed.getString(R.string.l_c_delete_item)).performClick();
        confirm();
        AppHarness.idleUntil(() -> SchoolServer.store().first("store_items", "title", "Pencil case") == null);
        assertNull(SchoolServer.store().first("store_items", "title", "Pencil case"));
        // The reservation row is deleted by the test after its item is gone.
        SchoolServer.store().delete("reservations", pending.get("id").getAsString());
    }
}
