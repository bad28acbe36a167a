/*
 * Lists a student's absence days for a parent. onCreate reads the MSStudent from the "STUDENT"
 * extra, sets the title and calls getAbsenceDays, which sends a request through MSServiceManager
 * with the parent credential and the student id. The manager reports back to onServiceSuccess on
 * this activity, which matches the service by identity and fills a list of formatted dates or
 * shows a message when there are none. sendAbsenceMsg opens the new-thread screen preset for a
 * message about an absence.
 */
package pellezo.schoolms.ui.parent.absenceActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class AbsenceActivity extends BaseActivity {
    Context context = this;
    MSStudent student;
    MSServiceManager manager;
    String studentId;
    String loginCredential;
    MSService getAbsentsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absence_parents_activity);
        loginCredential = getParentLoginCredential();
        // The "STUDENT" extra is required; without it, the next line throws a
        // NullPointerException.
        student = (MSStudent) getIntent().getSerializableExtra("STUDENT");
        studentId = student.getId_student();
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.absence) + "\n("
                + student.getFirstPlusLastName() + ")");
        getAbsenceDays(studentId);
    }

    public void getAbsenceDays(String id_student) {
        // When offline, no request is sent, so the list views stay as the layout defines them.
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getAbsentsService = new MSService();
            // "id" carries the parent's login credential and "id_student" carries the student
            // whose absences are wanted.
            getAbsentsService.addParam("id", loginCredential);
            getAbsentsService.addParam("id_student", id_student);
            // Passing this makes the activity the target of the manager's success or failure
            // callback.
            manager.runGetAbsenceOfStudent(getAbsentsService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        // Loading is ended for any returning service, before checking which request it answers.
        finishLoading();
        List<MSStudent> absents;
        // A reference comparison, so only the answer to the request most recently built by
        // getAbsenceDays fills the list.
        if (service == getAbsentsService) {
            // An unchecked cast through a raw List; each element is treated as an MSStudent whose
            // date is one absence day.
            absents = (List<MSStudent>) (List) data;
            TextView absenceCount = (TextView) findViewById(R.id.absenceCount);
            ListView absence_list = (ListView) findViewById(R.id.absence_listView);
            TextView noAbsentsTxt = (TextView) findViewById(R.id.noAbsentsTxt);
            // A null list and an empty list both lead to the "no absences" message, with the count
            // and list hidden.
            if (absents == null || absents.size() == 0) {
                noAbsentsTxt.setVisibility(View.VISIBLE);
                absenceCount.setVisibility(View.GONE);
                absence_list.setVisibility(View.GONE);
            } else {
                absenceCount.setVisibility(View.VISIBLE);
                absence_list.setVisibility(View.VISIBLE);
                // With three records, this reads as the absenceDays string followed by " (3)".
                absenceCount.setText(getResources().getString(R.string.absenceDays)
                        + " (" + absents.size() + ")");
                List<String> values = new ArrayList<String>();
                for(MSStudent s : absents) {
                    // One entry per record: a short weekday, a two-digit day and the full month
                    // name, in the default locale; records with the same date appear twice.
                    values.add(new SimpleDateFormat("EEE, dd MMMM yyyy").format(s.getDate()));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, values) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The superclass returns the TextView found by android.R.id.text1 inside
                        // simple_list_item_1, so the cast holds.
                        TextView textView = (TextView) super.getView(position, convertView, parent);
                        // setBackground exists only from JELLY_BEAN, so older devices use the
                        // deprecated setter.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient));
                        } else {
                            textView.setBackground(getResources().getDrawable(R.drawable.gradient));
                        }
                        return textView;
                    }
                };
                absence_list.setAdapter(adapter);
            }
        }
    }

    /**
     * The public signature taking a View fits an android:onClick layout attribute; the extras mark
     * the message as a direct message about an absence, sent from a parent, about this student.
     */
    public void sendAbsenceMsg(View v) {
        Intent intent = new Intent(context, BeeforumNewThreadActivity.class);
        intent.putExtra("isDirectionMsg", true);
        intent.putExtra("STUDENT", student);
        intent.putExtra("teacherOrParent", "parent");
        intent.putExtra("absence", true);
        startActivity(intent);
    }
}
