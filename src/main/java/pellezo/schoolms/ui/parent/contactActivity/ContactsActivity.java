/*
 * Shows the parent the contacts for one student and lets them open a chat or a message to the
 * direction. onCreate reads the student from the "STUDENT" intent extra and sets up the title and
 * button. If a connection is available, it asks the service manager for the contacts using the
 * parent credential and the student id. onServiceSuccess turns the reply into a profsListAdapter
 * row list. contactDirection passes the same student on to ParentsDirectionMsgsActivity.
 */
package pellezo.schoolms.ui.parent.contactActivity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacherModule;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.ParentsDirectionMsgsActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class ContactsActivity extends BaseActivity {
    profsListAdapter profsAdapter;
    ListView profsListView;
    String loginCredential;
    String studentId;
    MSServiceManager manager;
    MSService serviceContacts;
    MSStudent student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        profsListView = (ListView) findViewById(R.id.allProfsListview);
        loginCredential = getParentLoginCredential();

        // The "STUDENT" extra must be present; without it student is null and the next line
        // throws.
        student = (MSStudent) getIntent().getSerializableExtra("STUDENT");
        studentId = student.getId_student();

        TextView textTitle = (TextView) findViewById(R.id.title);
        // The title is the localized text, a line break, then the first name in parentheses.
        textTitle.setText(getResources().getString(R.string.chatText1) + "\n(" + student.getFirst_name() + ")");
        TextView back = (TextView) findViewById(R.id.back);
        back.setText(R.string.headerText17);

        Button directionBtn = (Button) findViewById(R.id.directionBtn);
        // The cast requires the button's background to be a GradientDrawable, otherwise it throws
        // ClassCastException; fill and 1-pixel stroke both become darkGreen with a 20-pixel corner
        // radius.
        GradientDrawable drawable = (GradientDrawable) directionBtn.getBackground();
        drawable.setStroke(1, ContextCompat.getColor(getApplicationContext(), R.color.darkGreen));
        drawable.setCornerRadius(20);
        drawable.setColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGreen));

        setAllTextsStyle((LinearLayout) findViewById(R.id.contacts_layout), "fonts/Montserrat-Light.otf");
        // When offline no request is sent, so the list stays empty and onServiceSuccess is not
        // reached for this screen.
        if (isInternetAvailable(this)) {
            manager = MSServiceManager.getInstance();
            serviceContacts = new MSService(0);
            serviceContacts.addParam("id", loginCredential);
            serviceContacts.addParam("id_student", studentId);
            // This activity is passed as the callback, so the reply arrives in onServiceSuccess.
            manager.runGetAllContacts(serviceContacts, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        // The reference comparison tells this request apart from any other service reported to the
        // same callback.
        if (service == serviceContacts) {
            // The cast goes through Object because List<MSObject> cannot be cast to
            // ArrayList<MSTeacherModule> directly; it is unchecked and assumes the runtime list
            // really is an ArrayList of MSTeacherModule.
            ArrayList<MSTeacherModule> AllContacts = (ArrayList<MSTeacherModule>) (Object) data;
            profsAdapter = new profsListAdapter(this, AllContacts, student);
            profsListView.setAdapter(profsAdapter);
        }
    }

    /**
     * Public with a single View parameter, the form an android:onClick handler in the layout
     * needs.
     */
    public void contactDirection(View v) {
        Intent intent = new Intent(this, ParentsDirectionMsgsActivity.class);
        intent.putExtra("STUDENT", student);
        startActivity(intent);
    }
}
