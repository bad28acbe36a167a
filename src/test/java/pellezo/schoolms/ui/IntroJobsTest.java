/*
 * Drives the start screen and the screens reached from it the way a user does: it clicks views and
 * follows the Intent each click starts, then checks what the screens show against SchoolServer's
 * store. Most tests begin with start(), which waits for the version label, and then chain
 * clickText or clickView into AppHarness.follow to reach the next activity. Flags and logins in
 * the ActivityPREF preferences decide which screen a role button opens. Tests that change seeded
 * rows restore them in finally blocks so later tests see the seed unchanged.
 */
package pellezo.schoolms.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.remoteNotification.MyGcmListenerService;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesActivity;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesDetailsActivity;
import pellezo.schoolms.ui.common.activitiesActivity.FullScreenImagesActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.director.registrationActivity.StaffSMSRegistrationActivity;
import pellezo.schoolms.ui.driver.acceuilActivity.DriverAcceuilActivity;
import pellezo.schoolms.ui.introActivities.ContactActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;
import pellezo.schoolms.ui.introActivities.IntroActivity;
import pellezo.schoolms.ui.introActivities.NewPdfActivity;
import pellezo.schoolms.ui.introActivities.PdfsActivity;
import pellezo.schoolms.ui.introActivities.WebsiteActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.ui.parent.registrationActivity.ParentSMSRegistrationActivity;
import pellezo.schoolms.ui.parent.reportsActivity.StudentReportActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;
import pellezo.schoolms.ui.teacher.registrationActivity.TeacherSMSRegistrationActivity;
import schoolserver.SchoolServer;
import schoolserver.Store;

import static pellezo.schoolms.AppHarness.dialogMessage;
import static pellezo.schoolms.AppHarness.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro jobs from the start screen (FirstActivity) through the screens as the app
 * joins them, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroJobsTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
    }

    // ---- start screen ----

    @Test
    public void startScreenShowsTheApiVersionAndSendsTheTokenOfEachStoredLogin() {
        // Every device row that has a _user is removed, so the rows the wait below looks for can
        // only come from this start.
        Store store = SchoolServer.store();
        // The table is edited while holding the store's monitor, as are the other edits to the
        // store in this class.
        synchronized (store) {
            store.table("devices").removeIf(d -> d.has("_user"));
        }
        // Parent id 1 and teacher id 101 are stored as logins, so the start screen should register
        // the device token once for user 1 and once for user 101. commit writes synchronously, so
        // the activity built next reads these values.
        prefs().edit().putString("loginCredential", "1").putString("loginCredentialParent", "1")
                .putString("loginCredentialTeacher", "101").commit();

        FirstActivity first = start();

        // This is an exact match on the full label, so any change to its wording or to either
        // version string fails here.
        assertEquals("Powered by Acme Labs. API 5.0 App v6.7.7 (PROD)", text(first, R.id.versionTxt));
        AppHarness.idleUntil(() -> store.first("devices", "_user", "1") != null
                && store.first("devices", "_user", "101") != null);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Both rows must hold the one token this install has, because the same device token is
        // sent for every stored login.
        assertEquals(token, field(store.first("devices", "_user", "1"), "token"));
        assertEquals(token, field(store.first("devices", "_user", "101"), "token"));
    }

    @Test
    public void roleButtonsOpenRegistrationOnFirstUseThenTheHomeTheStoredFlagsName() {
        FirstActivity first = start();
        // With no flags stored yet, each role button leads to its SMS registration screen.
        assertEquals(ParentSMSRegistrationActivity.class.getName(), clickAndFollow(first, R.id.imParentBtn).getComponent().getClassName());
        assertEquals(TeacherSMSRegistrationActivity.class.getName(), clickAndFollow(first, R.id.imTeacherBtn).getComponent().getClassName());
        assertEquals(StaffSMSRegistrationActivity.class.getName(), clickAndFollow(first, R.id.imDirectorBtn).getComponent().getClassName());

        // With firstOpenParent and firstOpenTeacher set to false, registration is skipped. driver
        // false keeps the teacher button on the teacher home, and admin 1 sends the director
        // button to the admin home.
        prefs().edit().putBoolean("firstOpenParent", false).putBoolean("firstOpenTeacher", false)
                .putBoolean("driver", false).putString("admin", "1").commit();
        Intent parentHome = clickAndFollow(first, R.id.imParentBtn);
        assertEquals(ParentAccueilActivity.class.getName(), parentHome.getComponent().getClassName());
        // The parent home learns its role from the teacherOrParent extra.
        assertEquals("parent", parentHome.getStringExtra("teacherOrParent"));
        assertEquals(TeacherAccueilActivity.class.getName(), clickAndFollow(first, R.id.imTeacherBtn).getComponent().getClassName());
        assertEquals(AdminAcceuilActivity.class.getName(), clickAndFollow(first, R.id.imDirectorBtn).getComponent().getClassName());

        // driver true now sends the teacher button to the driver home. admin 0 makes the director
        // button start nothing and show introText7 in a dialog instead.
        prefs().edit().putBoolean("driver", true).putString("admin", "0").commit();
        assertEquals(DriverAcceuilActivity.class.getName(), clickAndFollow(first, R.id.imTeacherBtn).getComponent().getClassName());
        first.findViewById(R.id.imDirectorBtn).performClick();
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals(first.getString(R.string.introText7), dialogMessage());
    }

    @Test
    public void serverMessageAndUpdateNoticeShowAsDialogsAndALockKeepsTheRolesClosed() {
        // The seeded row is changed in place, and a deep copy is kept so that finally can put back
        // the three fields.
        JsonObject school = SchoolServer.store().table("school").get(0);
        JsonObject saved = school.deepCopy();
        try {
            synchronized (SchoolServer.store()) {
                school.addProperty("message", "The school is closed on Friday.");
                school.addProperty("locked", true);
                // The message, locked and newVersion fields together bring up both dialogs and the
                // lock that the rest of this test checks.
                school.addProperty("newVersion", "6.8.0");
            }
            FirstActivity first = start();

            List<String> shown = new ArrayList<>();
            // Progress dialogs are left out; the others must be the server's message followed by
            // the update notice, in the order they were shown.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (!(d instanceof ProgressDialog)) shown.add(((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
            assertEquals(List.of("The school is closed on Friday.", first.getString(R.string.introText25)), shown);

            first.findViewById(R.id.imParentBtn).performClick();
            assertNull(shadowOf(first).getNextStartedActivity());
            // While locked, a role button starts nothing and shows the lock message instead.
            assertEquals("Application is locked", dialogMessage());
        } finally {
            synchronized (SchoolServer.store()) {
                // JsonObject.add puts back each saved value; a field the seed did not have comes
                // back as a JSON null.
                for (String f : new String[]{"message", "locked", "newVersion"}) school.add(f, saved.get(f));
            }
        }
    }

    // ---- school contact ----

    @Test
    public void contactShowsTheServersDetailsAndOpensCallMailLinkAndShare() {
        ContactActivity contact = follow(clickText(start(), "Contact"), ContactActivity.class);
        // The school details arrive from the server after the screen opens, so the test waits for
        // the name first.
        AppHarness.idleUntil(() -> text(contact, R.id.schoolNameTxt).length() > 0);
        assertEquals("Cedar Hill School", text(contact, R.id.schoolNameTxt));
        assertEquals("12 Garden Street, Casablanca", text(contact, R.id.schoolAddressTxt));

        contact.findViewById(R.id.schoolPhoneTxt).performClick();
        // Tapping the phone number first asks for confirmation, and only the dialog's OK button
        // starts the dial Intent.
        AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+212522000000", dial.getData().getSchemeSpecificPart());

        contact.findViewById(R.id.schoolEmailTxt).performClick();
        // Mail goes through a chooser: the Intent that was started wraps the mail Intent in
        // EXTRA_INTENT.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"contact@cedarhill-school.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contact.findViewById(R.id.schoolWebsiteTxt).performClick();
        // Each link row starts a VIEW Intent whose data is the URL stored for the school.
        assertEquals("http://127.0.0.1/", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.facebookTxt).performClick();
        assertEquals("https://www.facebook.com/cedarhillschool", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.twitterTxt).performClick();
        assertEquals("https://twitter.com/cedarhillschool", shadowOf(contact).getNextStartedActivity().getDataString());

        contact.findViewById(R.id.shareBtn).performClick();
        PopupMenu share = ShadowPopupMenu.getLatestPopupMenu();
        // The share button shows a PopupMenu; calling its listener with the wtsp item does what
        // tapping that entry does.
        shadowOf(share).getOnMenuItemClickListener().onMenuItemClick(share.getMenu().findItem(R.id.wtsp));
        Intent whatsapp = shadowOf(contact).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The share Intent is bound to one messaging app's package and carries the school name in
        // its text.
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("Cedar Hill School"));
    }

    // ---- website ----

    @Test
    public void websiteLoadsTheSchoolsSiteInTheWebView() {
        WebsiteActivity website = follow(clickText(start(), "Website"), WebsiteActivity.class);
        WebView view = (WebView) website.findViewById(R.id.websiteView);
        // Robolectric's WebView shadow records the last URL passed to load instead of fetching it,
        // so this checks only what the screen asked to load.
        assertEquals(Constants.SCHOOL_WEBSITE, shadowOf(view).getLastLoadedUrl());
    }

    // ---- documents ----

    @Test
    public void documentOpensFromTheListDownloadedAndHandedToAViewer() throws Exception {
        // Storage write access is granted before the screen opens, since the download below is
        // written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PdfsActivity pdfs = follow(clickText(start(), "Documents"), PdfsActivity.class);
        ListView list = (ListView) pdfs.findViewById(R.id.reports_listview);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        // The rows come in the order the server lists them.
        assertEquals(List.of("Supplies list", "School rules"), rowTitles(list));

        // getView builds a new row with its own click listener, so clicking it starts the viewer
        // the same way a tap on the list would.
        list.getAdapter().getView(1, null, list).performClick();
        StudentReportActivity viewer = follow(pdfs, StudentReportActivity.class);
        // The viewer downloads the file before it starts its VIEW Intent, so the test waits until
        // one is queued; peek leaves it in the queue for the next line.
        AppHarness.idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed over as a content URI under this provider authority.
        assertEquals("pellezo.schoolms.my.package.name.provider", view.getData().getAuthority());
        File pdf = new File(Environment.getExternalStorageDirectory(), "testthreepdf/sample.pdf");
        // The saved file under testthreepdf must match the server's bytes exactly.
        assertArrayEquals(SchoolServer.store().file("sample.pdf"), Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void classDocumentSentWithAPickedImageShowsInTheClassList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Teacher 101 is logged in and past first use. classOfTeacher then fetches that teacher's
        // first class, which is passed as the CLASS extra so the list shows only that class's
        // documents.
        prefs().edit().putBoolean("firstOpenTeacher", false).putString("loginCredentialTeacher", "101").commit();
        Intent classDocs = new Intent(RuntimeEnvironment.getApplication(), PdfsActivity.class);
        classDocs.putExtra("CLASS", classOfTeacher("101"));
        // The activity is built directly with the class Intent rather than reached from the start
        // screen.
        PdfsActivity pdfs = Robolectric.buildActivity(PdfsActivity.class, classDocs).setup().get();
        ListView list = (ListView) pdfs.findViewById(R.id.reports_listview);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("Fractions exercises"), rowTitles(list));

        try {
            // The sent row is deleted in finally, so a failed assertion still leaves the documents
            // table as it was seeded.
            sendClassDocument(pdfs);
        } finally {
            synchronized (SchoolServer.store()) {
                SchoolServer.store().table("documents").removeIf(d -> d.get("title").getAsString().equals("Homework photo"));
            }
        }
    }

    /** From the class list: upload, a title and a picked image, sent and confirmed; the list again. */
    private static void sendClassDocument(PdfsActivity pdfs) throws Exception {
        pdfs.findViewById(R.id.uploadFileBtn).performClick();
        NewPdfActivity newPdf = follow(pdfs, NewPdfActivity.class);
        ((EditText) newPdf.findViewById(R.id.docTitle)).setText("Homework photo");
        // The image button starts a picker, and receiveResult answers it with a gallery content
        // URI as the picked image.
        newPdf.findViewById(R.id.img).performClick();
        Intent pick = shadowOf(newPdf).getNextStartedActivity();
        shadowOf(newPdf).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage()));
        newPdf.findViewById(R.id.sendBtn).performClick();
        AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
        // Send opens a confirmation dialog first. The docSent dialog appears only after the upload
        // finishes, so the test waits for its text.
        AppHarness.idleUntil(() -> newPdf.getString(R.string.docSent).equals(dialogMessage()));
        AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();

        // Dismissing the sent dialog opens a new PdfsActivity, whose list is loaded from the
        // server again.
        PdfsActivity after = follow(newPdf, PdfsActivity.class);
        ListView newList = (ListView) after.findViewById(R.id.reports_listview);
        AppHarness.idleUntil(() -> newList.getAdapter() != null);
        // The new document is listed before the seeded one.
        assertEquals(List.of("Homework photo", "Fractions exercises"), rowTitles(newList));
        View photo = newList.getAdapter().getView(0, null, newList); // a phone photo: .jpg
        assertEquals("IMG", ((TextView) photo.findViewById(R.id.pdfIcon)).getText().toString());
        // Tapping the image document opens the details screen, not a file viewer.
        photo.performClick();
        follow(after, ActivitiesDetailsActivity.class);
        JsonObject sent = SchoolServer.store().first("documents", "title", "Homework photo");
        // The stored row has id_entity 1, and its doc field names a file the server keeps.
        assertEquals("1", field(sent, "id_entity"));
        assertNotNull(SchoolServer.store().file(field(sent, "doc")));
    }

    // ---- intro ----

    @Test
    public void introOpensFromTheStartScreenAndGoesBack() {
        IntroActivity intro = follow(clickView(start(), R.id.introBtn), IntroActivity.class);
        assertEquals(intro.getString(R.string.introTitle), text(intro, R.id.title));
        // Back finishes the intro instead of starting another screen.
        intro.findViewById(R.id.back).performClick();
        assertTrue(intro.isFinishing());
    }

    // ---- school activities ----

    @Test
    public void activitiesListDetailsAndFullScreenPhotos() {
        ActivitiesActivity activities = follow(clickView(start(), R.id.activitiesBtn), ActivitiesActivity.class);
        ListView list = (ListView) activities.findViewById(R.id.activities_listview);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Passing a null view still runs the list's item click listener for position 0.
        list.performItemClick(null, 0, 0);
        ActivitiesDetailsActivity details = follow(activities, ActivitiesDetailsActivity.class);
        assertEquals("Football tournament", text(details, R.id.titleTxt));
        assertEquals("CM2 B won the school cup.", text(details, R.id.contentTxt));
        LinearLayout photos = (LinearLayout) details.findViewById(R.id.photosLayout);
        // The details screen adds one child to photosLayout for each photo, and this activity has
        // a single photo.
        assertEquals(1, photos.getChildCount());

        photos.getChildAt(0).performClick();
        // The full-screen pager holds that one photo and opens on index 0.
        FullScreenImagesActivity fullScreen = follow(details, FullScreenImagesActivity.class);
        ViewPager pager = (ViewPager) fullScreen.findViewById(R.id.imagesPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void activityOpensFromANotificationByItsId() {
        // The push service is built directly and given a RemoteMessage, as a push from the topic
        // would arrive.
        MyGcmListenerService push = Robolectric.setupService(MyGcmListenerService.class);
        Map<String, String> data = new HashMap<>();
        data.put("code", "10");
        data.put("message", "A new school activity");
        data.put("params", "{\"id\":\"1\"}");
        // Code 10 with params id 1 must produce a notification that opens activity 1.
        push.onMessageReceived(new RemoteMessage("/topics/school", data));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the Intent it saved, and the details
        // screen is built from it as a tap would build it.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        ActivitiesDetailsActivity details = Robolectric.buildActivity(ActivitiesDetailsActivity.class, tap).setup().get();
        // The details screen loads the activity by its id, so the title arrives later; it differs
        // from list row 0 in the test above, so the id and not the list position decides what is
        // shown.
        AppHarness.idleUntil(() -> text(details, R.id.titleTxt).length() > 0);
        assertEquals("Science week", text(details, R.id.titleTxt));
    }

    // ---- helpers ----

    private static String field(JsonObject row, String name) {
        // A missing field gives null, and getAsString on it throws, which fails the test.
        return row.get(name).getAsString();
    }

    private static android.content.SharedPreferences prefs() {
        // These are the ActivityPREF private preferences, the same file the role buttons and
        // logins above are read from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
    }

    /** The start screen, once the server's status answer has arrived. */
    private static FirstActivity start() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        AppHarness.idleUntil(() -> text(first, R.id.versionTxt).length() > 0);
        return first;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent clickAndFollow(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the Intent from the queue, so each call sees only what
        // this click started, or null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity clickView(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Clicks the view showing this text, as a user reads the screen. */
    private static Activity clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // and the first match in tree order is clicked. If nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return activity;
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built new without recycling, so the titles come from the adapter's
            // binding and not from what is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.reportTitle)).getText().toString());
        }
        return titles;
    }

    /** A class of the teacher's first module, as ModulesAndClassesActivity passes it on. */
    private static MSClassWithEvaluations classOfTeacher(String teacherId) {
        MSService service = new MSService();
        service.addParam("id", teacherId);
        AppHarness.Recorder recorder = new AppHarness.Recorder();
        MSServiceManager.getInstance().runGetTeacherWithModulesAndClasses(service, recorder);
        MSTeacherWithModulesAndClasses teacher = (MSTeacherWithModulesAndClasses) recorder.await().data.get(0);
        // The first module's first class is taken, and its module is set on the class as a tag. A
        // teacher with no modules or classes makes get(0) throw.
        MSClassWithEvaluations classroom = teacher.getModules().get(0).getClasses().get(0);
        classroom.setModuleTag(teacher.getModules().get(0).getModule());
        return classroom;
    }

    /** An image in the device's gallery: a file in storage and the media provider that names it. */
    private static Uri galleryImage() throws Exception {
        // The file is named homework.jpg but holds the store's placeholder PNG bytes.
        // AppHarness.galleryImage returns the content URI for it.
        File photo = new File(Environment.getExternalStorageDirectory(), "homework.jpg");
        Files.write(photo.toPath(), SchoolServer.store().file("placeholder.png"));
        return AppHarness.galleryImage(photo);
    }
}
