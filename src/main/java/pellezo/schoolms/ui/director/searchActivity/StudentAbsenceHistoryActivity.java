/*
 * Shows the dates on which one student was absent. onCreate reads the student from the STUDENT
 * extra, titles the screen with the absence label and the student's full name on a second line,
 * and requests the absence records at once. The answer is shown as a list of formatted dates on a
 * gradient background, or as a no-absences message when the list is empty.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class StudentAbsenceHistoryActivity extends BaseActivity {


    Context context = this;

    MSServiceManager manager;
    MSService getAbsenceService;

    MSStudent student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abscence_get_activity);
        Intent i = getIntent();
        student = (MSStudent) i.getSerializableExtra("STUDENT");


        TextView textTitle = (TextView)(this.findViewById(R.id.title)) ;
        // A missing STUDENT extra leaves student null, and this line throws.
        textTitle.setText(getResources().getString(R.string.absence)+"\n(" + student.getFirstPlusLastName()+")");

        getAbsenceDays();

    }

    /**
     * Sends the login credential and the student id. Without a connection nothing is sent and the
     * screen keeps its initial layout.
     */
    public void getAbsenceDays() {
        if (isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();
            getAbsenceService = new MSService();
            getAbsenceService.addParam("id", getTeacherLoginCredential());
            getAbsenceService.addParam("id_student", student.getId_student());
            manager.runGetAbsenceOfStudent(getAbsenceService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> items, Response response) {
        Log.d("im here", "onServiceSuccess: ");
        finishLoading();
        // Only the answer to this activity's own absence request is handled.
        if (service == getAbsenceService) {
            List<MSStudent> list = (List<MSStudent>) (Object) items;
            ListView absence_list = (ListView) findViewById(R.id.absence_list);
            TextView noAbsentsTxt = (TextView) findViewById(R.id.noAbsentsTxt);
            // Each record in the answer is one absence, read only for its date.
            if ((list != null) && (list.size() != 0)) {
                noAbsentsTxt.setVisibility(View.GONE);
                absence_list.setVisibility(View.VISIBLE);

            List<String> values = new ArrayList<>();
            for(MSStudent s : list)
            values.add(new SimpleDateFormat("EEE, d MMM yyyy").format(s.getDate()));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, values) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base ArrayAdapter already binds the text into android.R.id.text1; only
                    // the background is added here.
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    // setBackground exists only from API 16 (JELLY_BEAN); older versions need the
                    // deprecated setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        textView.setBackgroundDrawable( getResources().getDrawable(R.drawable.gradient) );
                    }
                    else{
                        textView.setBackground( getResources().getDrawable(R.drawable.gradient) );
                    }

                    return textView;
                }
            };
            absence_list.setAdapter(adapter);
            }
            else
            {
                // An empty or null list shows the no-absences message and hides the list.
                noAbsentsTxt.setVisibility(View.VISIBLE);
                absence_list.setVisibility(View.GONE);
            }

    }
    }
}
