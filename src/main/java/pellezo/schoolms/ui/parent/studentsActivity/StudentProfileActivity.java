/*
 * Shows one student's profile and lets a parent change the student's sex or birthdate. Each change
 * sends a small MSStudent holding the student id, the parent's login credential and the changed
 * field, after noting in lastChange which field it was. The manager's reply reaches
 * onServiceSuccess, which stores the picked value as the accepted one, or onServiceFailed, which
 * puts the accepted value back on screen. showPicker toggles the date picker, and any touch on the
 * layout hides it.
 */
package pellezo.schoolms.ui.parent.studentsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumNewThreadActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StudentProfileActivity extends BaseActivity
{

    MSStudent student;

    TextView nameTxt;
    TextView birthdateTxt;

    DatePicker datePicker;

    Button maleBtn;
    Button femaleBtn;

    /**
     * Sent as the id of every update object, next to the student's own id.
     */
    String loginCredential;
    String studentId;

    /**
     * Each new/old pair holds the last picked value and the last value the server accepted; old
     * values start as "" so any first pick differs from them.
     */
    String newSex;
    String oldSex = "";

    String newBirthdate;
    String oldBirthdate = "";

    /**
     * Set by showPicker; the touch listener hides the picker while this is true but leaves it
     * true.
     */
    Boolean pickerShown = false;

    /**
     * Holds "sex" or "birthdate"; only one is kept, so the callbacks handle whichever change was
     * sent last.
     */
    String lastChange;

    MSServiceManager manager;

    /*****************
     * Services
     *******************/
    MSService updateStudentService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_profile_activity);

        student = (MSStudent) getIntent().getSerializableExtra("STUDENT");
        studentId = student.getId_student();

        // Show activation message
        TextView activationTxt = (TextView) findViewById(R.id.activationTxt);
        if (student.getActivated() != null && student.getActivated().equals("0"))
            activationTxt.setVisibility(View.VISIBLE);

        loginCredential = getParentLoginCredential();

        TextView textTitle = ((TextView) findViewById(R.id.title));
        textTitle.setText(student.getFirstPlusLastName());
        ((TextView) findViewById(R.id.back)).setText(R.string.acceuilText2);
        nameTxt = (TextView) findViewById(R.id.nameTxt);
        nameTxt.setText(student.getFirstPlusLastName());
        birthdateTxt = (TextView) findViewById(R.id.birthdateTxt);

        maleBtn = (Button) findViewById(R.id.maleBtn);
        femaleBtn = (Button) findViewById(R.id.femaleBtn);

        if (student.getBirthdate() != null)
        {
            // For example, 3 March 2010 shows as "3 Mar 2010" in an English locale; onDateChanged
            // uses the same pattern, so restoring oldBirthdate matches its labels.
            SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
            oldBirthdate = formatter.format(student.getBirthdate());
            birthdateTxt.setText(oldBirthdate);
        }

        // oldSex is set before performClick so that, if the click reaches selectSex, newSex equals
        // oldSex and nothing is sent.
        if (student.getSex() != null && student.getSex().equals(Constants.SEX_MALE))
        {// Male
            oldSex = Constants.SEX_MALE;
            maleBtn.performClick();
        }
        else if (student.getSex() != null && student.getSex().equals(Constants.SEX_FEMALE))
        {// Female
            oldSex = Constants.SEX_FEMALE;
            femaleBtn.performClick();
        }

        // on every touch in the layout, remove other dislayed views
        findViewById(R.id.student_profile_layout).setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // datePicker is assigned later in onCreate, but touches arrive only after onCreate
                // returns; returning false leaves the event unconsumed.
                if (pickerShown)
                    datePicker.setVisibility(View.GONE); // hide date picker
                return false;
            }
        });

        /*************************************
         * 
         * DEFINE DATE PICKER AND LISTENER
         * 
         ***************************************/

        datePicker = (DatePicker) findViewById(R.id.datePicker);

        // configure date picker:
        int year;
        int month;
        int day_of_month;

        // The picker opens on the stored birthdate, or on today when there is none.
        if (student.getBirthdate() != null)
        {
            Calendar with_birthdate_calendar = Calendar.getInstance();
            with_birthdate_calendar.setTime(student.getBirthdate());
            year = with_birthdate_calendar.get(Calendar.YEAR);
            month = with_birthdate_calendar.get(Calendar.MONTH);
            day_of_month = with_birthdate_calendar.get(Calendar.DAY_OF_MONTH);
        }
        else
        {
            Calendar default_calendar = Calendar.getInstance();
            year = default_calendar.get(Calendar.YEAR);
            month = default_calendar.get(Calendar.MONTH);
            day_of_month = default_calendar.get(Calendar.DAY_OF_MONTH);
        }

        datePicker.init(year, month, day_of_month, new DatePicker.OnDateChangedListener()
        {

            @Override
            public void onDateChanged(DatePicker dp, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar calendar = Calendar.getInstance();
                // Calendar and DatePicker both count months from zero, so March is 2 on both
                // sides.
                calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());

                // change format

                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
                newBirthdate = formatter.format(calendar.getTime());
                birthdateTxt.setText(newBirthdate);

                // date to be sent:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // The server gets a fixed-locale "yyyy-MM-dd" string, such as "2010-03-03" for 3
                // March 2010, while the label uses the display pattern.
                String date = dateFormat.format(calendar.getTime());

                // Call Update service
                MSStudent studentObj = new MSStudent();
                studentObj.setId_student(studentId);
                studentObj.setId(loginCredential);
                studentObj.setBirthdate(date);
                lastChange = "birthdate";
                // Each date change is sent at once; the label already shows the new date and is
                // reset only on failure.
                updateStudentService(studentObj);
            }
        });
    }

    public void showPicker(View v)
    {
        // A visibility of INVISIBLE matches neither branch and leaves the picker as it is.
        if (datePicker.getVisibility() == View.GONE)
        {
            pickerShown = true;
            datePicker.setVisibility(View.VISIBLE);
        }
        else if (datePicker.getVisibility() == View.VISIBLE)
        {
            datePicker.setVisibility(View.GONE);
            pickerShown = false;
        }
    }

    public void selectSex(View v)
    {
        int id = v.getId();

        switch (id)
        {
        case R.id.maleBtn:
            newSex = Constants.SEX_MALE;
            break;
        case R.id.femaleBtn:
            newSex = Constants.SEX_FEMALE;
            break;
        }

        // check for change
        if (newSex != null && !newSex.equals(oldSex))
        {
            // Call Update service
            MSStudent studentObj = new MSStudent();
            // Sent only when the pick differs from the accepted value, for example female for a
            // male student, or either button while oldSex is still "".
            studentObj.setId_student(studentId);
            studentObj.setId(loginCredential);
            studentObj.setSex(newSex);
            lastChange = "sex";
            updateStudentService(studentObj);
        }
    }

    public void updateStudentService(MSStudent student)
    {
        // Update student service
        if (isInternetAvailable(this))
        {
            // A new MSService is kept in the field for each request because the callbacks
            // recognise their reply by reference, so a reply to an earlier request is ignored.
            // Without a connection nothing is sent and no callback runs.
            manager = MSServiceManager.getInstance();
            updateStudentService = new MSService();
            updateStudentService.addParam("id_student", studentId);
            manager.runEditStudent(updateStudentService, this, student);
        }
    }

    @Override
    public void onServiceStarted(MSService service)
    {

    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response)
    {
        if (service == updateStudentService)
        {
            switch (lastChange)
            {
            case "sex":
                oldSex = newSex;
                break;
            case "birthdate":
                oldBirthdate = newBirthdate;
                break;
            }
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error)
    {
        super.onServiceFailed(service, error);

        if (service == updateStudentService)
        {
            // Reset views
            switch (lastChange)
            {
            case "sex":
                // Clicking the accepted button re-selects it; while oldSex is "" neither branch
                // runs.
                if (oldSex.equals(Constants.SEX_MALE))
                    // Male
                    maleBtn.performClick();
                else if (oldSex.equals(Constants.SEX_FEMALE))
                    // Female
                    femaleBtn.performClick();
                break;
            case "birthdate":
                // Restores the accepted label, which is "" if the student had no birthdate.
                birthdateTxt.setText(oldBirthdate);
                break;
            }
        }

    }

    public void activateStudent(View v)
    {
        // Opens a new message thread with isDirectionMsg and activation set, carrying the same
        // extras the list adapter sends for a locked row.
        Intent newThreadIntent = new Intent(this, BeeforumNewThreadActivity.class);
        newThreadIntent.putExtra("isDirectionMsg", true);
        newThreadIntent.putExtra("STUDENT", student);
        newThreadIntent.putExtra("teacherOrParent", "parent");
        newThreadIntent.putExtra("activation", true);
        startActivity(newThreadIntent);
    }

    @Override
    public void back(View v)
    {
        // Starts a fresh StudentsActivity because the list screen finished itself when it opened
        // this profile.
        finish();
        Intent students = new Intent(StudentProfileActivity.this, StudentsActivity.class);
        startActivity(students);
    }

}
