/*
 * Builds the teacher-side home grid on top of HomeActivity and routes each tile tap to the next
 * screen. onCreate plugs teacher screen classes into the base class fields, then reads the role
 * ("teacher", "supervisor" or "coordinator") and the adminAsSupervisor flag from the launching
 * intent. From those it sets the title, the search button and, for non-teachers, an extra reports
 * tile. The teacher object from the "TEACHER" extra is passed on in every intent this class
 * starts, together with the role and flag, so the next screen (often ClassesActivity or
 * ModulesAndClassesActivity) decides what to open from those extras.
 */
package pellezo.schoolms.ui.teacher.homeTeacherActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSDataCenter;
import pellezo.schoolms.model.MSModuleWithClasses;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.homeActivity.HomeActivity;
import pellezo.schoolms.ui.common.homeActivity.OptionItem;
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;
import pellezo.schoolms.ui.director.searchActivity.SearchActivity;
import pellezo.schoolms.ui.introActivities.PdfsActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;
import pellezo.schoolms.ui.parent.studentDocsActivity.StudentDocsActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.PostAbsenseActivity;
import pellezo.schoolms.ui.teacher.agendaActivity.TeacherAgendaActivity;
import pellezo.schoolms.ui.teacher.contactActivity.ContactsActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.DirectionMsgsActivity;
import pellezo.schoolms.ui.teacher.evaluationActivity.SupervisorEvaluationActivity;
import pellezo.schoolms.ui.teacher.evaluationActivity.TeacherEvaluationActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ClassesActivity;
import pellezo.schoolms.ui.teacher.modulesAndClassesActivity.ModulesAndClassesActivity;
import pellezo.schoolms.ui.teacher.notesActivity.ExamsListActivity;
import pellezo.schoolms.ui.teacher.notesActivity.SupervisorExamsListActivity;
import pellezo.schoolms.ui.teacher.programActivity.TeacherProgramActivity;

import java.util.List;

import retrofit.client.Response;

public class HomeTeacherActivity extends HomeActivity implements MSServiceListener {

    /**
     * Comes from the "TEACHER" intent extra at the end of onCreate and is forwarded unchanged to
     * every screen opened from here; onServiceSuccess can replace it with the first teacher a
     * service returns.
     */
    MSTeacherWithModulesAndClasses teacher;
    int modulesNbr;
    List<MSModuleWithClasses> modulesWithClasses;
    /**
     * Recomputed on every tile tap: it starts as ModulesAndClassesActivity and changes to
     * ClassesActivity for non-teachers or TeacherProgramActivity for a teacher's tile 1.
     */
    protected Class nextActivity;
    String loginCredentialTeacher, teacherOrParent;
    String first_name,last_name;
    Boolean adminAsSupervisor = false;
    private MSService serviceGetTeacherWithModulesAndClasses;
    /**
     * Starts false and becomes true only when the role extra is exactly "teacher", so a missing or
     * unknown role is handled like a supervisor or coordinator.
     */
    Boolean isTeacher = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These screen classes are assigned before super.onCreate, so any use of them during the
        // base class setup already sees the teacher variants.
        agendaClass = TeacherAgendaActivity.class;
        programClass = TeacherProgramActivity.class;
        notesClass = ExamsListActivity.class;
        paymentClass = DirectionMsgsActivity.class;
        chatClass = ContactsActivity.class;
        evaluationClass = TeacherEvaluationActivity.class;

        super.onCreate(savedInstanceState);
        // The credential is also stored in the shared MSDataCenter singleton so that other screens
        // can read it without being passed an extra.
        loginCredentialTeacher = getTeacherLoginCredential();
        MSDataCenter.getInstance().setloginCredentialTeacher(loginCredentialTeacher);

        // intent, items and context are inherited and are used only after super.onCreate.
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        adminAsSupervisor = intent.getBooleanExtra("adminAsSupervisor", false);

        if (teacherOrParent != null && teacherOrParent.equals("teacher")) {
            isTeacher = true;
        } else if (teacherOrParent != null && (teacherOrParent.equals("supervisor") || teacherOrParent.equals("coordinator"))) {
            isTeacher = false;
        }

        // Any non-teacher role, including a missing one, gets the reports tile appended to the
        // base item list.
        if (!isTeacher) {
            items.add(new OptionItem(context.getResources().getString(R.string.reports), R.drawable.reports, reportsClass));
        }

        Button searchBtn = (Button) findViewById(R.id.searchBtn);
        TextView textTitle = (TextView) findViewById(R.id.title);
        // Title and search button by role: teacher shows headerText15 and hides search, supervisor
        // with adminAsSupervisor shows headerText29 and hides it, other supervisors show
        // headerText27 with search, and coordinators show headerText28 with search. A null or
        // unknown role leaves both as the layout defines them.
        if (teacherOrParent != null && teacherOrParent.equals("teacher")) {
            textTitle.setText(R.string.headerText15);
            searchBtn.setVisibility(View.GONE);
        } else if (teacherOrParent != null && teacherOrParent.equals("supervisor")) {
            if (adminAsSupervisor) {
                textTitle.setText(R.string.headerText29);
                searchBtn.setVisibility(View.GONE);
            } else {
                textTitle.setText(R.string.headerText27);
                searchBtn.setVisibility(View.VISIBLE);
            }
        } else if (teacherOrParent != null && teacherOrParent.equals("coordinator")) {
            textTitle.setText(R.string.headerText28);
            searchBtn.setVisibility(View.VISIBLE);
        }



        TextView backTxt = (TextView) findViewById(R.id.back);
        backTxt.setText(R.string.acceuilText1);
        teacher = (MSTeacherWithModulesAndClasses) intent.getSerializableExtra("TEACHER");

    }

    /**
     * Always opens the absence flow with the role forced to "teacher": ModulesAndClassesActivity
     * receives PostAbsenseActivity as the screen to open after a module or class is chosen.
     */
    public void checkAbscence(View v) {
        Intent intent = new Intent(context, ModulesAndClassesActivity.class);
        intent.putExtra("TEACHER", teacher);
        intent.putExtra("teacherOrParent", "teacher");
        intent.putExtra("ACTIVITY", PostAbsenseActivity.class);
        startActivity(intent);
    }



    @Override
    public String getBackText() {

        return "Vos enfants";
    }


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, retrofit.client.Response response) {
        // Loading is ended for every service reply, before checking which request it belongs to.
        finishLoading();
        if (service == serviceGetTeacherWithModulesAndClasses) {
            // The generic MSObject list is cast through a raw List; a reply holding other types
            // would only fail later, when an element is used as a teacher.
            List<MSTeacherWithModulesAndClasses> teachers = (List<MSTeacherWithModulesAndClasses>) (List) data;
            // A null or empty reply returns early and keeps the teacher taken from the intent.
            if (teachers == null || teachers.size() == 0) {
                return;
            }
            // Only the first teacher in the reply is used; modulesNbr becomes its module count,
            // for example 3 for a teacher with three modules.
            teacher = teachers.get(0);
            modulesNbr = teacher.getModules().size();
            teacher.getModules();
        }
    }

    @Override
    public void renderUI() {

        // A missing preference key gives null, which the string concatenation below prints as the
        // word "null".
        first_name = getSharedPrefs().
                getString("firstnameTeacher", null);

        last_name = getSharedPrefs().
                getString("lastnameTeacher", null);
        TextView txtname = (TextView) findViewById(R.id.studentName);
        txtname.setText(first_name+" "+last_name);

        // The class documents tile is appended after every tile already in items, so its grid
        // position depends on how many tiles come before it.
        OptionItem signup = new OptionItem(context.getResources().getString(R.string.classDocs), R.drawable.shareddocs,docsClass);
        items.add(signup);
        // The handler chooses the target screen from the tile position and role, not from the tile
        // itself, except in the final fallback branch.
        gvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                OptionItem optionItem = items.get(position);
                nextActivity = ModulesAndClassesActivity.class;

                // A tile titled exactly "Video stream" only shows an info dialog whose button does
                // nothing, and no screen is opened.
                if ("Video stream".equals(optionItem.getTitle())) {
                    Runnable ok = new Runnable() {
                        public void run() {
                        }
                    };
                    String msg = "This feature is only available in production environnement";
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                } else {


                    // Non-teachers first choose a class in ClassesActivity; teachers go through
                    // ModulesAndClassesActivity.
                    if (!isTeacher) {
                        nextActivity = ClassesActivity.class;
                    }
                    // grid positions map to fixed sections of the home screen
                    if (position == 3) {
                        // Tile 3 always leads to the absence screen, after a module or class has
                        // been chosen.
                        Intent intent = new Intent(context, nextActivity);
                        intent.putExtra("ACTIVITY", PostAbsenseActivity.class);
                        intent.putExtra("TEACHER", teacher);
                        intent.putExtra("position", position);
                        intent.putExtra("adminAsSupervisor", adminAsSupervisor);
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        startActivity(intent);
                    } else if (position == 4 && adminAsSupervisor) {
                        Runnable ok = new Runnable() {
                            public void run() {
                            }
                        };
                        String msg = context.getResources().getString(R.string.unavailableService);
                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                    } else {
                        // Teachers open the program screen for tile 1 directly, and then receive
                        // the tile's own activity in the "ACTIVITY" extra through the fallback
                        // branch.
                        if (position == 1 && isTeacher) {
                            nextActivity = TeacherProgramActivity.class;
                        }
                        Intent intent = new Intent(context, nextActivity);
                        // Example: a supervisor tapping tile 2 opens ClassesActivity with
                        // SupervisorExamsListActivity as the screen to open later, while a teacher
                        // tapping tile 2 falls through to the tile's own activity.
                        if (position == 0 && !isTeacher) {
                            intent.putExtra("ACTIVITY", AgendaNotifActivity.class);
                        } else if (position == 2 && !isTeacher) {
                            intent.putExtra("ACTIVITY", SupervisorExamsListActivity.class);
                        } else if (position == 5 && !isTeacher) {
                            intent.putExtra("ACTIVITY", SupervisorEvaluationActivity.class);
                        } else if (position == 6) {
                            if (isTeacher) {
                                intent.putExtra("ACTIVITY", PdfsActivity.class);
                            } else {
                                intent.putExtra("ACTIVITY", StudentDocsActivity.class);
                            }
                        } else if (position == 7) {
                            // Tile 7 opens the reports list for every role, using the current
                            // nextActivity as the chooser screen.
                            intent.putExtra("ACTIVITY", ListOfReportsActivity.class);
                        } else {
                            // Any other position, for example tile 0 for a teacher, uses the
                            // activity stored in the tile.
                            intent.putExtra("ACTIVITY", optionItem.getActivity());
                        }
                        // These four extras are the ones ClassesActivity reads in onCreate.
                        intent.putExtra("TEACHER", teacher);
                        intent.putExtra("position", position);
                        intent.putExtra("teacherOrParent", teacherOrParent);
                        intent.putExtra("adminAsSupervisor", adminAsSupervisor);
                        startActivity(intent);
                    }
                }


            }
        });
    }


    /**
     * Passes only the teacher and role, so the search screen gets no adminAsSupervisor extra.
     */
    public void search(View v) {
        Intent intent = new Intent(HomeTeacherActivity.this, SearchActivity.class);
        intent.putExtra("TEACHER", teacher);
        intent.putExtra("teacherOrParent",teacherOrParent);
        startActivity(intent);
    }

    /**
     * No role extra is sent here, so ClassesActivity sees a null role, and in its sendMsg that
     * null role leads straight to the parents dialog.
     */
    public void showReports(View v) {
        Intent intent = new Intent(context, ClassesActivity.class);
        intent.putExtra("TEACHER", teacher);
        intent.putExtra("ACTIVITY", ListOfReportsActivity.class);
        startActivity(intent);
    }

}
