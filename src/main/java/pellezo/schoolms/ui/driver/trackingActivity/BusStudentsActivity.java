/*
 * Shows the students of the bus passed in the "bus" intent extra: a title made of the bus name and
 * number, a count label, and a list filled by studentsListAdapter. A null bus and an empty student
 * list both end the same way, with only the no-students text shown.
 */
package pellezo.schoolms.ui.driver.trackingActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.bus_tracking.MSBus;
import pellezo.schoolms.ui.BaseActivity;

/**
 * activity to get info of bus students of school from {@link pellezo.schoolms.ui.driver.trackingActivity.TrackingActivity}
 *
 */
public class BusStudentsActivity extends BaseActivity {

    Context context = this;
    /**
     * Null when the sender passed no bus. TrackingActivity passes its own bus field, which stays
     * null until its bus info request succeeds.
     */
    MSBus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracking_bus_students);

        // get bus from previous activity
        bus = (MSBus)getIntent().getSerializableExtra("bus");

        // ui of the activity
        TextView studentsCountTxt = (TextView) findViewById(R.id.studentsCountTxt);
        TextView noStudentsTxt = (TextView) findViewById(R.id.noStudentsTxt);
        ListView students_list = (ListView) findViewById(R.id.students_list);

        // get bus info and set ui
        if(bus != null){
            TextView textTitle = (TextView) findViewById(R.id.title);
            textTitle.setText(bus.getName() + " (" + bus.getNumber() +")");
            // For 3 students the label reads the classesText1 string, a space, then "3".
            studentsCountTxt.setText(getResources().getString(R.string.classesText1)+" "+bus.getStudents().size());

            if(bus.getStudents().size() == 0){
                noStudentsTxt.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the count and the list holding their layout space
                // while hidden.
                studentsCountTxt.setVisibility(View.INVISIBLE);
                students_list.setVisibility(View.INVISIBLE);
            }else{
                noStudentsTxt.setVisibility(View.GONE);
                studentsCountTxt.setVisibility(View.VISIBLE);
                students_list.setVisibility(View.VISIBLE);

                studentsListAdapter adapter = new studentsListAdapter(context, bus.getStudents());
                students_list.setAdapter(adapter);
            }
        }else{
            noStudentsTxt.setVisibility(View.VISIBLE);
            studentsCountTxt.setVisibility(View.INVISIBLE);
            students_list.setVisibility(View.INVISIBLE);
        }

    }
}
