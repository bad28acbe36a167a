/*
 * Parent's home screen for one student, built on HomeActivity's grid of options. onCreate assigns
 * the destination activity class of every option before calling super.onCreate, then sets the
 * header texts and hides the search button. renderUI shows the absence and bus buttons and reads
 * the student from the "STUDENT" extra. It then appends the reports, class documents, daily
 * evaluation and "Video stream" options and wires grid clicks. Every screen opened from here,
 * through the grid or through the showReports, trackBus and checkAbscence handlers, receives the
 * same student under "STUDENT". The video option only shows an information dialog.
 */
package pellezo.schoolms.ui.parent.homeStudentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.homeActivity.HomeActivity;
import pellezo.schoolms.ui.common.homeActivity.OptionItem;
import pellezo.schoolms.ui.parent.absenceActivity.AbsenceActivity;
import pellezo.schoolms.ui.parent.agendaActivity.AgendaActivity;
import pellezo.schoolms.ui.parent.busTrackingActivity.BusTrackingActivity;
import pellezo.schoolms.ui.parent.contactActivity.ContactsActivity;
import pellezo.schoolms.ui.parent.dialyEvaluationActivity.DailyEvaluationActivity;
import pellezo.schoolms.ui.parent.monthEvaluationActivity.MonthEvaluationActivity;
import pellezo.schoolms.ui.parent.notesActivity.NotesActivity;
import pellezo.schoolms.ui.parent.paymentActivity.PaymentActivity;
import pellezo.schoolms.ui.parent.programActivity.ParentProgramActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;
import pellezo.schoolms.ui.parent.studentDocsActivity.StudentDocsActivity;

public class HomeStudentActivity extends HomeActivity {

    MSStudent student;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // These class fields are all assigned before super.onCreate runs.
        agendaClass = AgendaActivity.class;
        programClass = ParentProgramActivity.class;
        notesClass = NotesActivity.class;
        paymentClass =  PaymentActivity.class;
        chatClass = ContactsActivity.class;
        evaluationClass =  MonthEvaluationActivity.class;
        reportsClass =  ListOfReportsActivity.class;
        docsClass =  StudentDocsActivity.class;
        absenceClass =  AbsenceActivity.class;
        dailyEvaluationClass = DailyEvaluationActivity.class;

        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.title)).setText(R.string.headerText17);
        ((TextView)findViewById(R.id.back)).setText(R.string.acceuilText2);
        ((Button)findViewById(R.id.searchBtn)).setVisibility(View.GONE);
    }

    @Override
    public String getBackText(){
        return context.getResources().getString(R.string.headerText2);
    }

    @Override
    public void renderUI(){


        // The absence button is the parent's way to the student's absences (checkAbscence).
        Button parentsAbsenceBtn = (Button)findViewById(R.id.parentsAbsenceBtn);
        parentsAbsenceBtn.setVisibility(View.VISIBLE);
        buttonEffect(parentsAbsenceBtn);

        Button busBtn = (Button)findViewById(R.id.busBtn);
        busBtn.setVisibility(View.VISIBLE);

        buttonEffect(busBtn);

        // The student must be present, because its name is read a few lines below without a check.
        // It is also forwarded to every screen opened from this one.
        student = (MSStudent) intent.getSerializableExtra("STUDENT");

        items.add(new OptionItem(context.getResources().getString(R.string.reports), R.drawable.reports, reportsClass));
        items.add(new OptionItem(context.getResources().getString(R.string.classDocs), R.drawable.shareddocs, docsClass));
        items.add(new OptionItem(context.getResources().getString(R.string.dailyEval), R.drawable.dailyreport, dailyEvaluationClass));

        // This option reuses absenceClass, but the click handler intercepts it by its title, so
        // that class is never started from this grid entry.
        items.add(new OptionItem("Video stream", R.drawable.studentabsence, absenceClass));

        TextView txtname = (TextView) findViewById(R.id.studentName);
        // Shows the full name and the class room on two lines.
        txtname.setText(student.getFirstPlusLastName() + "\r\n" + student.getClass_room());

        gvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OptionItem optionItem = items.get(position);

                // The video stream entry opens a one-button information dialog instead of an
                // activity, and its runnable does nothing.
                if (optionItem.getTitle() == "Video stream"){
                    Runnable ok = new Runnable() {
                        public void run() {
                        }
                    };
                    String msg = "This feature is only available in production environnement";
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                }
                else if (optionItem.getActivity() != null) {
                    Intent intent = new Intent(context, optionItem.getActivity());
                    // The selected student travels with the intent, so the next screen knows which
                    // child to show.
                    intent.putExtra("STUDENT", student);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Takes a View so it matches the signature of a click handler, and opens the reports list for
     * the current student.
     */
    public void showReports(View v){
        Intent intent = new Intent(context, ListOfReportsActivity.class);
        intent.putExtra("STUDENT", student);
        startActivity(intent);
    }

    /**
     * Opens bus tracking for the student that renderUI read from the intent.
     */
    public void trackBus(View v){
        Intent intent = new Intent(context, BusTrackingActivity.class);
        intent.putExtra("STUDENT", student);
        startActivity(intent);

    }

    /**
     * Opens the absence screen for the current student, the same destination as absenceClass.
     */
    public void checkAbscence(View v){
        Intent intent = new Intent(context, AbsenceActivity.class);
        intent.putExtra("STUDENT", student);
        startActivity(intent);
    }

}
