/*
 * Shows a searched student's profile with the activation status, class, birthdate, parent contacts
 * and siblings, plus a list of shortcuts to that student's other screens. onCreate reads the
 * student, role string and teacher from the intent and, when online, requests the profile. The
 * profile reply in onServiceSuccess fills the views and starts the sibling request, and the
 * sibling reply fills the siblings list. Both replies are kept in fields that share later turns
 * into textToShare, which onMenuItemClick sends by mail or WhatsApp. The "supervisor" role removes
 * the payment shortcut, sends messages to the teacher chat and limits which siblings may be
 * opened.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.director.commentsActivity.CommentsActivity;
import pellezo.schoolms.ui.parent.monthEvaluationActivity.MonthEvaluationActivity;
import pellezo.schoolms.ui.parent.notesActivity.NotesActivity;
import pellezo.schoolms.ui.parent.paymentActivity.PaymentActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;
import pellezo.schoolms.ui.teacher.chatActivity.TeacherChatActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.client.Response;

public class StudentSearchDetailsActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    Context context = this;
    MSServiceManager manager;
    /**
     * onServiceSuccess tells replies apart by comparing the returned service with these fields by
     * reference, so each field must hold the same instance that was passed to the manager.
     */
    MSService getStudentInfosService, getStudentBrothersService, getAbsentsService;
    MSStudent student;
    List<MSStudent> brothers;
    /**
     * Holds the first record of the profile reply and stays null until that reply arrives with at
     * least one record.
     */
    MSStudentWithParents msStudent;
    /**
     * Set by share to the first and second contact entries, and only when that entry has a phone
     * number.
     */
    MSParent parent1, parent2;
    /**
     * textToShare is built by share and read by onMenuItemClick. teacherOrParent is the role
     * string from the intent, and only the value "supervisor" changes behaviour.
     */
    String textToShare, teacherOrParent;
    /**
     * For a supervisor, the names of this teacher's classes decide which siblings are marked as
     * supervised, and the teacher is also passed on to the teacher chat.
     */
    MSTeacher teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_student_details);

        Intent intent = getIntent();
        // The extra keys match those that StudentsSearchAdapter puts on the intent.
        student = (MSStudent) intent.getSerializableExtra("STUDENT");
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        teacher = (MSTeacher)intent.getSerializableExtra("TEACHER");
        TextView textTitle = (TextView) findViewById(R.id.title);
        setTextStyle(textTitle, "fonts/Montserrat-Bold.otf");
        // When the first name is null, the title falls back to the single student_name field.
        if (student.getFirst_name() != null) {
            textTitle.setText(student.getFirstPlusLastName());
        } else {
            textTitle.setText(student.getStudent_name());
        }

        // When offline, no request is sent and the profile fields stay empty, but the shortcut
        // list is still built below.
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getStudentService();
        }

        rendreUI();
    }

    /**
     * The order of the labels in values must match the case positions in the click listener,
     * because a row is mapped to a screen only by its index.
     */
    public void rendreUI() {
        buttonEffect(findViewById(R.id.shareBtn));

        String[] values;
        if (teacherOrParent!=null && teacherOrParent.equals("supervisor")) {
            values = new String[]{
                    getString(R.string.homeText6), getString(R.string.homeText3), getString(R.string.reports),
                    getString(R.string.comments), getResources().getString(R.string.absence)};
        } else {
            values = new String[]{
                    getString(R.string.homeText6), getString(R.string.homeText3), getString(R.string.reports),
                    getString(R.string.homeText4), getString(R.string.comments), getResources().getString(R.string.absence)};
        }
        AccessAdapter adapter = new AccessAdapter(context, values);

        ListView btns_list = (ListView) findViewById(R.id.btns_list);
        btns_list.setAdapter(adapter);
        float scale = getResources().getDisplayMetrics().density;
        // The list sits inside a scroll view, so it gets a fixed height of 50dp per row to show
        // every row without scrolling itself. For example, six rows at density 2.0 give 600 px,
        // and the five supervisor rows give 500 px.
        int dpHeightInPx = (int) (values.length * 50 * scale);
        RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);
        lv.addRule(RelativeLayout.BELOW, R.id.access_header);
        btns_list.setLayoutParams(lv);

        btns_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Supervisors have no payment row, so comments sit at position 3 and absence at
                // position 4 instead of 4 and 5.
                if (teacherOrParent!=null && teacherOrParent.equals("supervisor")) {
                    switch (position) {
                        case 0: // Evaluations
                            intent = new Intent(context, MonthEvaluationActivity.class);
                            break;
                            case 1: // Notes
                                intent = new Intent(context, NotesActivity.class);
                                break;
                            case 2: // Reports
                                intent = new Intent(context, ListOfReportsActivity.class);
                                break;
                        case 3: // Comments
                            intent = new Intent(context, CommentsActivity.class);
                            break;
                        case 4: // Absence History
                            intent = new Intent(context, StudentAbsenceHistoryActivity.class);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0: // Evaluations
                            intent = new Intent(context, MonthEvaluationActivity.class);
                            break;
                            case 1: // Notes
                                intent = new Intent(context, NotesActivity.class);
                                break;
                            case 2: // Reports
                                intent = new Intent(context, ListOfReportsActivity.class);
                                break;
                            case 3: // Payment History
                                intent = new Intent(context, PaymentActivity.class);
                                break;
                            case 4: // Comments
                                intent = new Intent(context, CommentsActivity.class);
                                break;
                            case 5: // Absence
                                intent = new Intent(context, StudentAbsenceHistoryActivity.class);
                                break;
                        default:
                            break;
                    }
                }
                // Every target screen gets the same student object and the fromAdmin flag,
                // whichever row was tapped.
                intent.putExtra("STUDENT", student);
                intent.putExtra("fromAdmin", true);
                startActivity(intent);
            }
        });
    }

    /**
     * A supervisor gets a MSStudentWithParents carrying the id and separate first and last names,
     * along with the teacher, for the teacher chat. Other users get a MSStudent whose student_name
     * holds the joined name, for the parents chat.
     */
    public void sendMsg(View v) {
        if (teacherOrParent!=null && teacherOrParent.equals("supervisor")) { // Supervisor: chat about the student with the teacher
            Intent intent = new Intent(context, TeacherChatActivity.class);
            MSStudentWithParents msStudent = new MSStudentWithParents();
            msStudent.setId_student(student.getId_student());
            msStudent.setFirst_name(student.getFirst_name());
            msStudent.setLast_name(student.getLast_name());
            intent.putExtra("STUDENT", msStudent);
            intent.putExtra("TEACHER", teacher);
            startActivity(intent);
        } else { // Send msg to the parents
            Intent intent = new Intent(this, TeachersChatActivity.class);
            MSStudent msStudent = new MSStudent();
            msStudent.setId_student(student.getId_student());
            msStudent.setStudent_name(student.getFirstPlusLastName());
            intent.putExtra("STUDENT", msStudent);
            intent.putExtra("isAdminParentMsg", true); // if admin send a msg to parents (parents and teachers appears on teachers activity)
            startActivity(intent);
        }
    }

    /**
     * The phone number is carried in the view's tag, and an empty tag places no call.
     */
    public void callNumber(View v) {
        if (!v.getTag().toString().isEmpty())
            callPhone(v.getTag().toString());
    }

    /**
     * Sends the login credential and the student id, and the reply comes back through
     * onServiceSuccess.
     */
    public void getStudentService() {
        manager = MSServiceManager.getInstance();
        getStudentInfosService = new MSService();
        getStudentInfosService.addParam("id", getTeacherLoginCredential());
        getStudentInfosService.addParam("id_student", student.getId_student());
        manager.runGetStudentProfile(getStudentInfosService, this);
    }

    /**
     * Only called from the profile reply, so siblings are requested only after a successful
     * profile request.
     */
    public void getStudentBrothers() {
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getStudentBrothersService = new MSService();
            getStudentBrothersService.addParam("id", getTeacherLoginCredential());
            getStudentBrothersService.addParam("id_student", student.getId_student());
            manager.runGetStudentBrothers(getStudentBrothersService, this);
        }
    }

    public void getAbsenceDays(String id_student) {
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getAbsentsService = new MSService();
            getAbsentsService.addParam("id", getTeacherLoginCredential());
            getAbsentsService.addParam("id_student", id_student);
            manager.runGetAbsenceOfStudent(getAbsentsService, this);
        }
    }
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> res, Response response) {
        // Both replies share the density scale, which turns the 50dp row height into pixels.
        finishLoading();
        float scale = getResources().getDisplayMetrics().density;
        if (service == getStudentInfosService) {
            // The sibling request starts before the profile reply is read, so it runs even when
            // the reply holds no student.
            getStudentBrothers();
            // The cast through List<?> reads the generic result list as the profile record type.
            List<MSStudentWithParents> studentsWithParents = (List<MSStudentWithParents>) (List<?>) res;
            if (student != null) {
                // If the profile reply is empty, msStudent stays null and share() does nothing.
                if (studentsWithParents.size() != 0) { // if there's a student
                    msStudent = studentsWithParents.get(0);
                    TextView activatedTxt = (TextView) findViewById(R.id.activatedTxt);
                    // An activation value of "1" shows the yes string, and any other value shows
                    // no.
                    activatedTxt.setText(msStudent.getActivated().equals("1") ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
                    TextView classroomTxt = (TextView) findViewById(R.id.classroomTxt);
                    if (msStudent.getClass_room()!=null) {
                        classroomTxt.setText(msStudent.getClass_room());
                    }
                    TextView birthdateTxt = (TextView) findViewById(R.id.birthdateTxt);
                    if (msStudent.getBirthdate()!=null) {
                        // The pattern gives the day without padding, a short month name and a
                        // four-digit year, in the device's default locale.
                        birthdateTxt.setText(new SimpleDateFormat("d MMM yyyy").format(msStudent.getBirthdate()));
                    }
                    ParentsAdapter adapter = new ParentsAdapter(context, msStudent.getTel_numbers()); // display parents
                    ListView parents_list = (ListView) findViewById(R.id.parents_list);
                    // The parents list is sized the same way as the shortcut list: number of
                    // contact entries × 50dp × density.
                    int dpHeightInPx = (int) (msStudent.getTel_numbers().size() * 50 * scale);
                    RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);
                    lv.addRule(RelativeLayout.BELOW, R.id.contact_header);
                    parents_list.setLayoutParams(lv);
                    parents_list.setAdapter(adapter);
                }
            }
        } else if (service == getStudentBrothersService) {
             brothers = (List<MSStudent>) (List<?>) res;
            ListView brothers_list = (ListView) findViewById(R.id.brothers_list);
            if (brothers != null && brothers.size() != 0) {
                BrothersAdapter adapter = new BrothersAdapter(context, brothers, teacherOrParent, teacher);
                // a supervisor may only open brothers that are in one of his classes
                for (int i = 0; i < brothers.size(); i++) {
                    // For a supervisor, each sibling starts as not supervised and is marked
                    // supervised only when its class name equals the name of one of the teacher's
                    // classes. For any other role, every sibling is marked supervised.
                    if (teacherOrParent!=null && teacherOrParent.equals("supervisor")) { // supervisor
                        brothers.get(i).setSupervised(false); // student isn't supervised by the supervisor
                        for (MSClassWithEvaluations supervisorClass : teacher.getClasses()) {
                            // The sibling's getName value is its class name, as the share text
                            // shows. A sibling in class "6B" checked against classes "6A" and "6B"
                            // is marked on the second class, and the loop then stops.
                            if (brothers.get(i).getName().equals(supervisorClass.getName())) { // student is supervised by the teacher allow him to consult screens
                                brothers.get(i).setSupervised(true);
                                break;
                            }
                        }
                    } else { // simple teacher
                        brothers.get(i).setSupervised(true);
                    }
                }
                int dpHeightInPx = (int) (brothers.size() * 50 * scale);
                RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpHeightInPx);
                lv.addRule(RelativeLayout.BELOW, R.id.brothers_header);
                brothers_list.setLayoutParams(lv);
                brothers_list.setAdapter(adapter);
            } else {
                brothers_list.setVisibility(View.GONE);
                TextView brothers_header = (TextView) findViewById(R.id.brothers_header);
                brothers_header.setVisibility(View.GONE);
            }
            ScrollView scroll = (ScrollView) findViewById(R.id.profile_scroll);
            // Resizing the lists can move the scroll position, so the view goes back to the top
            // once the last reply is applied.
            scroll.smoothScrollTo(0, 0);
        }
    }

    /**
     * Nothing is shared until the profile reply has arrived. A missing sibling list is shared as
     * no siblings.
     */
    public void share(View v) {
        if (msStudent == null) return;
        // A contact entry whose phone number is null is not used as a parent in the shared text.
        if (msStudent.getTel_numbers().size() != 0 && msStudent.getTel_numbers().get(0).getTel_number()!=null)
            parent1 = msStudent.getTel_numbers().get(0);
        if (msStudent.getTel_numbers().size() > 1 && msStudent.getTel_numbers().get(1).getTel_number()!=null)
            parent2 = msStudent.getTel_numbers().get(1);
        String bros = "";
        // The null check is part of the loop condition, so a missing list adds no lines. Each
        // sibling adds one line: "- name. Class: class" followed by a newline.
        for (int i = 0; brothers != null && i < brothers.size(); i++) {
            bros = bros + "- " + brothers.get(i).getBrother_name() + ". Class: " + brothers.get(i).getName() + "\n";
        }
        // As in the profile view, a missing birthdate is left empty.
        textToShare = "First name: " + msStudent.getFirst_name() + "\nLast name: " + msStudent.getLast_name() + "\n" +
                "Birthdate: " + (msStudent.getBirthdate() != null ? new SimpleDateFormat("d MMM yyyy").format(msStudent.getBirthdate()) : "") + "\n" +
                "Class: " + msStudent.getClass_room() + "\n" +
                "Mobile Service Activated: " + (msStudent.getActivated().equals("1") ? getResources().getString(R.string.yes) : getResources().getString(R.string.no)) + "\n" +
                "Parents:\n" +
                (parent1 != null ? "- " + parent1.getFirst_name() + " " + parent1.getLast_name() + ": " + parent1.getTel_number() + ". SMS activation code: " + parent1.getSms_code() + "\n" : "") +
                (parent2 != null ? "- " + parent2.getFirst_name() + " " + parent2.getLast_name() + ": " + parent2.getTel_number() + ". SMS activation code: " + parent2.getSms_code() + "\n" : "") +
                ((brothers != null && brothers.size() != 0) ? "Brothers:\n" + bros : "") + "\n" +
                "----\n" + "S.SMS By ExampleCorp";

        // Let the user pick how to share the profile
        PopupMenu popup = new PopupMenu(this, v);
        // The menu choice is handled by onMenuItemClick, which reads the textToShare built just
        // above, so share must run before any choice is made.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.share_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The email option uses the message/rfc822 type to offer mail apps in a chooser, with a
        // subject made of a header string and the student's full name.
        switch (item.getItemId()) {
            case R.id.email:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.headerText14) + " - " + student.getFirstPlusLastName());
                i.putExtra(Intent.EXTRA_TEXT, textToShare);
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, "There are no email clients installed", ok, Constants.ERROR_DIALOG);
                }
                break;
            case R.id.wtsp:
                // Now we define the whatsapp intent
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                // Setting the package limits delivery to WhatsApp. If it is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                // Action for what is there to do if there is no Whatsapp application in your phone
                try {
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, "Whatsapp not installed", ok, Constants.ERROR_DIALOG);
                }
                break;
            default:
                // Returning false leaves unknown menu ids unhandled, while the two handled ids
                // fall through to return true.
                return false;
        }

        return true;
    }
}
