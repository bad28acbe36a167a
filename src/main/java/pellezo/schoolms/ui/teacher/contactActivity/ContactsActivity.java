/*
 * Shows the students of one class so a teacher can pick one to chat about. onCreate titles the
 * screen with the class room, or with the class name when no room is set, then requests the
 * class's students. onServiceSuccess turns the reply into a parentsListAdapter that carries the
 * teacher on to the chat screen.
 */
package pellezo.schoolms.ui.teacher.contactActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudentWithParents;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class ContactsActivity extends BaseActivity {

    MSClassWithEvaluations clickedClass;
    MSTeacher teacher;
    parentsListAdapter parentsAdapter;
    MSService serviceContacts;
    MSServiceManager manager;

    ListView profsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        profsListView = (ListView) findViewById(R.id.allProfsListview);
        Intent intent = getIntent();
        clickedClass = (MSClassWithEvaluations) intent.getSerializableExtra("CLASS");
        teacher = (MSTeacher) intent.getSerializableExtra("TEACHER");
        TextView textTitle = (TextView) findViewById(R.id.title);
        if (clickedClass.getClass_room() != null) {
            textTitle.setText(getResources().getString(R.string.teacherChatText1) + "\n" + "(" + clickedClass.getClass_room() + ")");
        } else {
            textTitle.setText(getResources().getString(R.string.teacherChatText1) + "\n" + "(" + clickedClass.getName() + ")");
        }
        TextView headerBackTextView = (TextView) findViewById(R.id.back);
        headerBackTextView.setText(R.string.headerText6);
        Button directionBtn = (Button) findViewById(R.id.directionBtn);
        // The direction button from the layout has no use on this screen and is hidden.
        directionBtn.setVisibility(View.GONE);
        setAllTextsStyle((LinearLayout) findViewById(R.id.contacts_layout), "fonts/Montserrat-Light.otf");
        String loginCredential = getTeacherLoginCredential();

        // With no connection no request is made, so the list is left without an adapter.
        if (isInternetAvailable(this)) {
            manager = MSServiceManager.getInstance();
            serviceContacts = new MSService(0);
            serviceContacts.addParam("id", loginCredential);
            serviceContacts.addParam("id_class", clickedClass.getId_class());
            manager.runGetClassStudents(serviceContacts, this);
        }
    }

    @Override
    public void onServiceSuccess(
            MSService service,
            List<MSObject> data,
            Response response) {
        // finishLoading runs for every successful reply, before the check for which request the
        // reply belongs to.
        finishLoading();
        // Replies are matched to the stored request by object identity, so responses to any other
        // MSService are ignored here.
        if (service == serviceContacts) {
            // The cast through Object skips generic checks. The data must really be an ArrayList
            // of MSStudentWithParents, or the error only shows up later when items are read.
            ArrayList<MSStudentWithParents> AllContacts = (ArrayList<MSStudentWithParents>) (Object) data;
            parentsAdapter = new parentsListAdapter(this, AllContacts, teacher);
            profsListView.setAdapter(parentsAdapter);

        }
    }
}
