/*
 * First step of staff registration. It submits the phone number to a create-teacher service, and
 * the server reports whether it sent the SMS code. On success the activity moves on to the intent
 * supplied by the base class. onCreate points that next step at StaffRegistrationActivity, where
 * the code is entered. If sending failed, the user stays here and sees an error dialog.
 */
package pellezo.schoolms.ui.director.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.registrationActivity.SMSRegistrationActivity;

import java.util.List;

public class StaffSMSRegistrationActivity extends SMSRegistrationActivity {
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextClassActivity = StaffRegistrationActivity.class;

    }

    @Override
    public void runService(String number) {
        // Without a connection nothing is sent.
        if (isInternetAvailable(context)) {
        MSTeacher teacher = new MSTeacher();
        // Whitespace is removed so "06 12 34" is submitted as "061234".
        teacher.setTel_number(number.replaceAll("\\s+",""));
        manager.runCreateTeacherService(serviceRegistration, this, teacher);
        }

    }

    @Override
    public void setMessage(TextView textMessage) {
        textMessage.setText(R.string.registerText2);
    }

    @Override
    public void onServiceSuccess(List<MSObject> items, SharedPreferences.Editor prefeditor, Intent intent) {
        finishLoading();
        final List<MSTeacher> teachers = (List<MSTeacher>) (Object) items;
        // A null or empty result only clears the loading indicator.
        if ((teachers != null) && (!teachers.isEmpty())) {
            MSTeacher t = teachers.get(0);
            int status = t.getSms_status();
            // An sms_status of 0 means the message went out. Any other value is shown as an error.
            if (status == 0) {
                startActivity(intent);
                finish();
            } else {
                // The dialog callback does nothing, so dismissing it leaves the user on this
                // screen to retry.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                String msg = "Error in sending message.. Please retry later";
                View v = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(v, msg, runnable,Constants.ERROR_DIALOG);
            }
        }

    }

}
