/*
 * First step of teacher registration: sends the phone number to the creation service, which sends
 * the SMS code. When the returned status is 0 it moves on to TeacherRegistrationActivity using the
 * intent the base class passes in; otherwise it shows an error and stays on screen.
 */
package pellezo.schoolms.ui.teacher.registrationActivity;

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

public class TeacherSMSRegistrationActivity extends SMSRegistrationActivity {

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The next screen is the code validation step, which the base class uses to build the
        // intent passed to onServiceSuccess.
        this.nextClassActivity = TeacherRegistrationActivity.class;
    }


    @Override
    public void runService(String phoneNumberStr) {

        if (isInternetAvailable(context)) {
            MSTeacher teacher = new MSTeacher();
            // Whitespace is removed so the number has the same form in both registration steps.
            teacher.setTel_number(phoneNumberStr.replaceAll("\\s+", ""));

            manager.runCreateTeacherService(serviceRegistration, this, teacher);

        }
    }

    @Override
    public void setMessage(TextView textMessage) {
        textMessage.setText(R.string.registerText2);
    }


    @Override
    public void onServiceSuccess(List<MSObject> data, SharedPreferences.Editor editor, Intent intent) {
        finishLoading();

        // Only the first teacher in the result is read; a null or empty list does nothing beyond
        // ending loading.
        List<MSTeacher> teachers = (List<MSTeacher>) (List<?>) data;
        if (teachers != null && !teachers.isEmpty()) {
            MSTeacher createdTeacher = teachers.get(0);

            int sms_status = createdTeacher.getSms_status();

            // Status 0 counts as sent; any other value shows the error dialog and keeps this
            // screen open so the user can send again.
            if (sms_status == 0) {
                startActivity(intent);
                finish();

            } else {

                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                    }
                };

                String msg = "Error in sending message.. Please retry later";

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
            }
        }
    }
}
