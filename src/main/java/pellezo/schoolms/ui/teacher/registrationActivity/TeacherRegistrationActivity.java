/*
 * Second step of teacher registration: sends the phone number and the SMS code to the validation
 * service. On success it stores the teacher's identity and role flags in shared preferences and
 * caches the teacher in the data center. It then starts the device-token upload and opens either
 * the driver home screen or passcode setup.
 */
package pellezo.schoolms.ui.teacher.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import pellezo.schoolms.model.MSDataCenter;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.common.registrationActivity.RegistrationActivity;
import pellezo.schoolms.ui.driver.acceuilActivity.DriverAcceuilActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;

import java.util.List;

public class TeacherRegistrationActivity extends RegistrationActivity {

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default target only; onServiceSuccess always replaces it before navigating.
        this.nextClassActivity = TeacherAccueilActivity.class;
    }


    @Override
    public void runService(String phoneNumberStr, String smsCode) {

        // When offline nothing is sent and no message is shown here.
        if (isInternetAvailable(context)) {

            MSTeacher teacher = new MSTeacher();
            // Strips all whitespace, e.g. "06 12 34" becomes "061234", matching the format sent in
            // the SMS step.
            teacher.setTel_number(phoneNumberStr.replaceAll("\\s+", ""));
            teacher.setCode(smsCode);

            manager.runValidateTeacherService(serviceRegistration, this, teacher);

        }
    }

    @Override
    public void onServiceSuccess(List<MSObject> data, SharedPreferences.Editor editor, Intent intent) {
        finishLoading();

        List<MSTeacher> teachers = (List<MSTeacher>) (List<?>) data;
        if (teachers != null && !teachers.isEmpty()) {

            MSTeacher createdTeacher = teachers.get(0);

            String id = createdTeacher.getLoginId();
            String first_name = createdTeacher.getFirst_name();
            String last_name = createdTeacher.getLast_name();
            String admin = createdTeacher.getAdmin();

            // Setting "firstOpenTeacher" to false marks registration as done, next to the stored
            // login id and names.
            editor.putBoolean("firstOpenTeacher", false);
            editor.putString("loginCredentialTeacher", id);
            editor.putString("firstnameTeacher", first_name);
            editor.putString("lastnameTeacher", last_name);
            editor.putString("admin", admin);

            //Check whether the teacher is a driver
            if(createdTeacher.getType_role().equals("driver")){
                Log.d("driver", "onServiceSuccess: ");
                editor.putBoolean("driver", true );
                // Drivers skip passcode setup; "firstOpenDriver" is set for the driver home screen
                // to read.
                editor.putBoolean("firstOpenDriver", true);
                nextClassActivity = DriverAcceuilActivity.class; //If the teacher is a driver we show the driver access screen
            }
            else {
                //Otherwise the teacher chooses a passcode, then the teacher home screen opens
                Log.d("not driver", "onServiceSuccess: ");
                nextClassActivity = PasscodeRegistrationActivity.class;
                editor.putBoolean("driver", false);
            }

            // Committed after both branches so the role flag is written together with the identity
            // fields before navigating.
            editor.commit();

            Intent intent1 = new Intent(this, nextClassActivity);
            intent1.putExtra("teacherOrParent", "teacher");


            MSDataCenter.getInstance().setTeacher(createdTeacher);


            // Started before leaving this screen; it runs asynchronously.
            fetchDeviceTokenAsyncAndSendToServer();

            startActivity(intent1);
            // finish keeps Back from returning to the registration form.
            finish();
        }
    }
}
