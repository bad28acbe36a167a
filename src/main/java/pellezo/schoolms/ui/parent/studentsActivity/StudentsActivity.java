package pellezo.schoolms.ui.parent.studentsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSDataCenter;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * Shows the parent's students and lets the parent change each student's photo; the photo paths are
 * stored per list position.
 */
public class StudentsActivity extends BaseActivity
{
    Context context = this;
    Activity activity = this;

    String loginCredential;
    ArrayList<Item> listArray = new ArrayList<Item>();
    StudentsListAdapter studentsAdapter;

    /*******************
     * Services
     *********************/
    private MSService serviceGeStudentsList;

    private ImageView image;
    Bitmap userPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.students_activity);

        image = (ImageView) findViewById(R.id.student_image);
        TextView back = (TextView) findViewById(R.id.back);
        back.setText(R.string.acceuilText1);

        LinearLayout layout = (LinearLayout) findViewById(R.id.students_layout);
        String font = "fonts/Montserrat-Regular.otf";
        setAllTextsStyle(layout, font);

        loginCredential = getParentLoginCredential();
        // Stored in the data center before any service runs.
        MSDataCenter.getInstance().setloginCredential(loginCredential);

        // Every row starts with the same placeholder bitmap; stored photos replace it in the
        // adapter.
        userPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.camera);

        // When offline the list is never filled and studentsAdapter stays null.
        if (isInternetAvailable(context))
            runServices();
    }

    private void runServices()
    {
        MSServiceManager manager = MSServiceManager.getInstance();

        serviceGeStudentsList = new MSService(0);
        serviceGeStudentsList.addParam("id", loginCredential);
        manager.runListStudentsService(serviceGeStudentsList, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        finishLoading();
        if (service == serviceGeStudentsList)
        {
            // Unchecked cast; this service is expected to return only MSStudent objects.
            List<MSStudent> students = (List<MSStudent>) (List<?>) data;

            for (MSStudent student : students)
            {
                // Items are appended, so a second successful reply would list each student twice.
                listArray.add(new Item(userPhoto, student));
            }
            ListView listview = (ListView) findViewById(R.id.students_list);

            studentsAdapter = new StudentsListAdapter(activity, context, R.layout.student_to_display, listArray);

            listview.setAdapter(studentsAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter saves the tapped row position here before the photo picker opens.
        int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("position", 0); // 0
                                                                                                  // is
                                                                                                  // the
                                                                                                  // default
                                                                                                  // value

        ListView listview = (ListView) findViewById(R.id.students_list);
        // getChildAt takes an index among the visible rows, so the position is shifted by the
        // first visible one; if the row has scrolled out of view, child is null and only the
        // stored path is updated, which the row reads when it is shown again.
        View child = listview.getChildAt(position - listview.getFirstVisiblePosition());
        ImageView image = child == null ? null : (ImageView) child.findViewById(R.id.student_image);

        // Photo paths are keyed by list position, not by student, so they follow the row order.
        String imageKey = "picturePath_" + position;

        changeProfileImage(requestCode, resultCode, data, image, imageKey);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
        // Request code 2 must match the one used when asking for the permission; on grant the
        // photo change is retried for the saved row.
        case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("position", 0);
                // Throws if the list never loaded, because studentsAdapter is still null.
                studentsAdapter.changePicture(position);
            }
            break;
        }

        // other 'case' lines to check for other
        // permissions this app might request
        }
    }
}
