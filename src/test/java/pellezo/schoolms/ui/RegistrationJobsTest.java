/*
 * Walks each role's registration through the real screens under Robolectric, against the school
 * server that setUp starts through AppHarness before every test. The start() helper builds the
 * start screen, and click and follow move from screen to screen: each takes the intent the last
 * click started, checks its target class, then builds that activity from it. sendNumber picks
 * Morocco in the picker, types the number and confirms the dialog. sendCode reads the code the
 * server store kept under the full "+212" number and waits for whatever screen the reply opens.
 * Each test then checks that screen's role extra and what registration left in the "ActivityPREF"
 * preferences.
 */
package pellezo.schoolms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellezo.schoolms.AppHarness;
import pellezo.schoolms.R;
import pellezo.schoolms.model.MSDataCenter;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.director.registrationActivity.StaffRegistrationActivity;
import pellezo.schoolms.ui.director.registrationActivity.StaffSMSRegistrationActivity;
import pellezo.schoolms.ui.driver.acceuilActivity.DriverAcceuilActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.ui.parent.registrationActivity.ParentRegistrationActivity;
import pellezo.schoolms.ui.parent.registrationActivity.ParentSMSRegistrationActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;
import pellezo.schoolms.ui.teacher.registrationActivity.PasscodeRegistrationActivity;
import pellezo.schoolms.ui.teacher.registrationActivity.TeacherRegistrationActivity;
import pellezo.schoolms.ui.teacher.registrationActivity.TeacherSMSRegistrationActivity;
import schoolserver.SchoolServer;

import static pellezo.schoolms.AppHarness.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The registration jobs from the start screen's role buttons through the phone number
 * and SMS code screens, against the API server replacement (which keeps the code it "sends").
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
    }

    // ---- parent ----

    @Test
    public void parentRegistersWithTheSmsCodeAndLandsOnTheParentHome() {
        // The store is asked for the code under "+212" and the national digits, while the
        // confirmation dialog checked in sendNumber shows the same number as "00212611111111".
        Activity codeScreen = sendNumber(R.id.imParentBtn, ParentSMSRegistrationActivity.class, "611111111", ParentRegistrationActivity.class);
        Activity home = sendCode(codeScreen, SchoolServer.store().smsCode("+212611111111"), ParentAccueilActivity.class);

        assertEquals("parent", home.getIntent().getStringExtra("teacherOrParent"));
        // A completed parent registration clears the first-open flag and stores the parent id "1"
        // under both credential keys, and the data center's parent agrees with the stored first
        // name.
        assertFalse(prefs().getBoolean("firstOpenParent", true));
        assertEquals("1", prefs().getString("loginCredential", null));
        assertEquals("1", prefs().getString("loginCredentialParent", null));
        assertEquals("Nadia", prefs().getString("firstnameParent", null));
        assertEquals("Nadia", MSDataCenter.getInstance().getParent().getFirst_name());
    }

    @Test
    public void anEmptyNumberAndAWrongCodeGetTheirDialogs() {
        ParentSMSRegistrationActivity numberScreen = (ParentSMSRegistrationActivity) follow(click(start(), R.id.imParentBtn), ParentSMSRegistrationActivity.class);
        // With the number field still empty, sending shows registerText13 instead of the
        // confirmation dialog.
        numberScreen.findViewById(R.id.envoyerBtn).performClick();
        assertEquals(numberScreen.getString(R.string.registerText13), dialogMessage());
        // the national number's trunk zero is not kept after the country code
        ((EditText) numberScreen.findViewById(R.id.registrationEt)).setText("0622222222");
        numberScreen.findViewById(R.id.envoyerBtn).performClick();
        // The test leaves the picker on its default country, so the expected text is built from
        // whatever code is selected: a newline, "00", that code, then the nine digits left after
        // the leading 0.
        assertTrue(dialogMessage().endsWith("\n00" + ((CountryCodePicker) numberScreen.findViewById(R.id.ccp)).getSelectedCountryCode() + "622222222"));

        // The code screen is built directly with the extras the number step would pass, so this
        // part of the test does not depend on an SMS being sent.
        Intent codeIntent = new Intent(RuntimeEnvironment.getApplication(), ParentRegistrationActivity.class)
                .putExtra("teacherOrParent", "parent").putExtra("phoneNbr", "00212622222222");
        ParentRegistrationActivity codeScreen = Robolectric.buildActivity(ParentRegistrationActivity.class, codeIntent).setup().get();
        // With the code field empty, registerText14 is shown before anything is checked against
        // the server.
        codeScreen.findViewById(R.id.envoyerBtn).performClick();
        assertEquals(codeScreen.getString(R.string.registerText14), dialogMessage());

        ((EditText) codeScreen.findViewById(R.id.codeEt)).setText("0000");
        codeScreen.findViewById(R.id.envoyerBtn).performClick();
        // The wrong code is only rejected once the server replies, so the test waits for the
        // dialog to move off the empty-code message before reading it.
        AppHarness.idleUntil(() -> !codeScreen.getString(R.string.registerText14).equals(dialogMessage()));
        assertEquals("Wrong code, please check the SMS and try again", dialogMessage());
        // A rejected code starts no screen and stores no credential.
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        assertNull(prefs().getString("loginCredential", null));
    }

    // ---- teacher and driver ----

    @Test
    public void teacherRegistersChoosesAPasscodeAndTheStartScreenThenAsksForIt() {
        // This is the teacher flow. After a correct code it opens the passcode screen in create
        // mode, which shows the skip button.
        Activity codeScreen = sendNumber(R.id.imTeacherBtn, TeacherSMSRegistrationActivity.class, "600000101", TeacherRegistrationActivity.class);
        PasscodeRegistrationActivity create = (PasscodeRegistrationActivity) sendCode(codeScreen, SchoolServer.store().smsCode("+212600000101"), PasscodeRegistrationActivity.class);
        assertEquals(View.VISIBLE, create.findViewById(R.id.skipBtn).getVisibility());
        typePasscode(create, "1234");
        create.findViewById(R.id.confirmBtn).performClick();
        // Confirming four digits stores them as "passcode" next to the teacher id "101" and opens
        // the teacher home.
        Activity home = follow(create, TeacherAccueilActivity.class);
        assertEquals("teacher", home.getIntent().getStringExtra("teacherOrParent"));
        assertEquals("101", prefs().getString("loginCredentialTeacher", null));
        assertEquals("1234", prefs().getString("passcode", null));

        // With a passcode stored, the start screen's teacher button opens the same screen in check
        // mode: enter is shown and skip is gone.
        PasscodeRegistrationActivity check = (PasscodeRegistrationActivity) follow(click(start(), R.id.imTeacherBtn), PasscodeRegistrationActivity.class);
        assertEquals(View.VISIBLE, check.findViewById(R.id.enterBtn).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.skipBtn).getVisibility());
        typePasscode(check, "123");
        check.findViewById(R.id.enterBtn).performClick();
        // Three digits are rejected for their length before they are compared. Four wrong digits
        // then get the "incorrect" message and start no screen.
        assertEquals("Your passcode must be 4 digits", dialogMessage());
        typePasscode(check, "1299");
        check.findViewById(R.id.enterBtn).performClick();
        assertEquals("Your passcode is incorrect.. Please try again", dialogMessage());
        assertNull(shadowOf(check).getNextStartedActivity());
        typePasscode(check, "1234");
        check.findViewById(R.id.enterBtn).performClick();
        assertEquals("teacher", follow(check, TeacherAccueilActivity.class).getIntent().getStringExtra("teacherOrParent"));

        // A fresh passcode screen is built with only the role extra, and its skip button opens the
        // teacher home.
        Intent afterRegistration = new Intent(RuntimeEnvironment.getApplication(), PasscodeRegistrationActivity.class).putExtra("teacherOrParent", "teacher");
        Activity skipping = Robolectric.buildActivity(PasscodeRegistrationActivity.class, afterRegistration).setup().get();
        skipping.findViewById(R.id.skipBtn).performClick();
        assertEquals("teacher", follow(skipping, TeacherAccueilActivity.class).getIntent().getStringExtra("teacherOrParent"));
    }

    @Test
    public void driverRegistersAndLandsOnTheDriverHome() {
        // The driver goes through the teacher's buttons and screens. Only the account behind this
        // number leads to the driver home.
        Activity codeScreen = sendNumber(R.id.imTeacherBtn, TeacherSMSRegistrationActivity.class, "600000105", TeacherRegistrationActivity.class);
        sendCode(codeScreen, SchoolServer.store().smsCode("+212600000105"), DriverAcceuilActivity.class);

        assertTrue(prefs().getBoolean("driver", false));
        assertEquals("105", prefs().getString("loginCredentialTeacher", null));
        // Once the driver flag is stored, the start screen's teacher button goes straight to the
        // driver home.
        assertEquals(DriverAcceuilActivity.class.getName(), click(start(), R.id.imTeacherBtn).getComponent().getClassName());
    }

    // ---- staff ----

    @Test
    public void directorRegistersAndLandsOnTheDirectorsHome() {
        Activity codeScreen = sendNumber(R.id.imDirectorBtn, StaffSMSRegistrationActivity.class, "600000104", StaffRegistrationActivity.class);
        Activity home = sendCode(codeScreen, SchoolServer.store().smsCode("+212600000104"), AdminAcceuilActivity.class);

        assertEquals("admin", home.getIntent().getStringExtra("teacherOrParent"));
        // The director is marked by "admin" set to "1", and the staff id is stored under the
        // teacher credential key.
        assertEquals("1", prefs().getString("admin", null));
        assertEquals("104", prefs().getString("loginCredentialTeacher", null));
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The tests read the same private preferences file that the screens write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
    }

    private static FirstActivity start() {
        // setup() runs the activity through create, start and resume.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView version = (TextView) first.findViewById(R.id.versionTxt);
        // The version text is filled in after the screen opens. Waiting for it means the start
        // screen has got at least that far before any of its role buttons is clicked.
        AppHarness.idleUntil(() -> version.getText().length() > 0);
        return first;
    }

    /** Clicks and gives the intent of the screen the click started. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, and gives null when
        // the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity follow(Intent next, Class<? extends Activity> screen) {
        // A null intent fails here with a readable message, instead of a NullPointerException on
        // the next line.
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The target activity is built from the very intent that was started, so its extras reach
        // it unchanged.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static Activity follow(Activity from, Class<? extends Activity> screen) {
        return follow(shadowOf(from).getNextStartedActivity(), screen);
    }

    /**
     * This is for screens started only after a server reply. peekNextStartedActivity leaves the
     * intent queued, so follow can still take it.
     */
    private static Activity awaitNext(Activity from, Class<? extends Activity> screen) {
        AppHarness.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    /**
     * From the start screen's role button: Morocco in the country picker, the number typed, sent
     * and confirmed; gives the code screen once the server has sent the SMS.
     */
    private static Activity sendNumber(int roleButton, Class<? extends Activity> numberScreen, String number, Class<? extends Activity> codeScreen) {
        Activity screen = follow(click(start(), roleButton), numberScreen);
        CountryCodePicker picker = (CountryCodePicker) screen.findViewById(R.id.ccp);
        SpinnerAdapter countries = picker.getAdapter();
        // The loop selects every country whose label starts with "MA ", so the last match wins. If
        // none matches, the picker keeps its default country and the assertion below fails.
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItem(i).toString().startsWith("MA ")) picker.setSelection(i);
        }
        ((EditText) screen.findViewById(R.id.registrationEt)).setText(number);
        screen.findViewById(R.id.envoyerBtn).performClick();
        // For the parent's "611111111" the dialog must end with "\n00212611111111", which shows
        // the 212 code was picked.
        assertTrue(dialogMessage().endsWith("\n00212" + number));
        // Pressing OK on the confirmation is what sends the number. The code screen appears only
        // after the server's reply.
        AppHarness.latestDialog().findViewById(R.id.okBtn).performClick();
        return awaitNext(screen, codeScreen);
    }

    /**
     * The code is typed and sent, then the helper waits for the screen the server's answer opens
     * and checks it is the one given.
     */
    private static Activity sendCode(Activity codeScreen, String code, Class<? extends Activity> next) {
        ((EditText) codeScreen.findViewById(R.id.codeEt)).setText(code);
        codeScreen.findViewById(R.id.envoyerBtn).performClick();
        return awaitNext(codeScreen, next);
    }

    private static void typePasscode(Activity screen, String digits) {
        int[] fields = {R.id.passcodeTxt1, R.id.passcodeTxt2, R.id.passcodeTxt3, R.id.passcodeTxt4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
    }
}
