/*
 * Shows, for one class passed in the "CLASS" extra, the students who have absences and the days of
 * each, as an expandable list with one group per student. onCreate sets the title from the class
 * room or, when that is null, the class name, then asks the shared service manager for the
 * absences. The answer comes back through onServiceSuccess, which builds a name list and a
 * name-to-days map and hands both to AbsenceHistoryAdapter. The request object is kept in a field
 * so the callback can recognise its own response by identity.
 */
package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class AbsenceHistoryActivity extends BaseActivity {

    /**
     * Holds the activity itself; it is what isInternetAvailable receives.
     */
    Context context = this;
    MSServiceManager manager;
    MSService getAbsentsService;
    ExpandableListView expListView;
    MSClassWithEvaluations clickedClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.absence_history_activity);

        Intent getIntent = getIntent();
        // Precondition: the extra must be present, otherwise clickedClass is null and the title
        // code below throws.
        clickedClass = (MSClassWithEvaluations) getIntent.getSerializableExtra("CLASS");

        TextView textTitle = (TextView) findViewById(R.id.title);
        if(clickedClass.getClass_room() != null) {
            textTitle.setText(getResources().getString(R.string.absenceHistory) + "\n(" + clickedClass.getClass_room() + ")");
        } else {
            textTitle.setText(getResources().getString(R.string.absenceHistory) + "\n(" + clickedClass.getName() + ")");
        }

        getAbsentsList(clickedClass.getId_class());
    }

    public void getAbsentsList(String id_class) {
        // With no connection no request is made, so no result for this screen arrives and the list
        // views stay as the layout declares them.
        if (isInternetAvailable(context)) {

            manager = MSServiceManager.getInstance();

            // A fresh MSService per call; overwriting the field means only the latest request
            // passes the identity check in onServiceSuccess.
            getAbsentsService = new MSService();
            getAbsentsService.addParam("id", getTeacherLoginCredential());
            getAbsentsService.addParam("id_class", id_class);

            manager.runGetAbsents(getAbsentsService, this);
        }
    }


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();

        // Compared by reference, so results of any other service, or of an earlier request, are
        // ignored.
        if (service == getAbsentsService) {

            // Unchecked cast through List<?>; elements are only checked when read, so a
            // non-student item fails later with ClassCastException.
            List<MSStudent> absents = (List<MSStudent>) (List<?>) data;
            expListView = (ExpandableListView) findViewById(R.id.absence_list);
            TextView noAbsentsTxt = (TextView) findViewById(R.id.noAbsentsTxt);

            if (absents != null && absents.size() != 0) {

                expListView.setVisibility(View.VISIBLE);
                noAbsentsTxt.setVisibility(View.INVISIBLE);


                // The name list skips null names while the map below keys every student, so groups
                // and days are joined only by name lookup in the adapter.
                List<String> groupList = createAbsentsGroupList(absents);
                // Two students with the same name give two groups that both show the later
                // student's days, because put replaces the earlier list.
                Map<String, List<Date>> absentsCollection = createAbsentsCollection(absents);

                AbsenceHistoryAdapter expListAdapter = new AbsenceHistoryAdapter(this, groupList, absentsCollection);
                expListView.setAdapter(expListAdapter);

                // Expands every group so all days show without tapping; the count comes from
                // groupList, which is shorter than absents when some names are null.
                expandCells(groupList.size());
            } else {
                expListView.setVisibility(View.INVISIBLE);
                noAbsentsTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void expandCells(int count) {
        for (int i = 0; i < count; i++) {
            expListView.expandGroup(i);
        }
    }

    protected List<String> createAbsentsGroupList(List<MSStudent> absents) {
        List<String> groupList = new ArrayList<>();

        for (MSStudent absent : absents) {

            if(absent.getStudent_name() != null) {
                groupList.add(absent.getStudent_name());
            }
        }
        return groupList;
    }

    protected Map<String, List<Date>> createAbsentsCollection(List<MSStudent> absents) {
        // LinkedHashMap keeps the order in which the server listed the students.
        Map<String, List<Date>> absentsCollection = new LinkedHashMap<>();

        for (MSStudent absent : absents) {

            List<Date> absenceDays =  absent.getAbsenceDays();
            absentsCollection.put(absent.getStudent_name(), absenceDays);

        }

        return absentsCollection;
    }
}
