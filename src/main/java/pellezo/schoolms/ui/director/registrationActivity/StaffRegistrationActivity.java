/*
 * Completes staff sign-in. It sends the phone number and code to a validation service, then picks
 * a home screen from the role the service returns. runService starts the request. onServiceSuccess
 * then saves the identity to preferences, sets the inherited nextClassActivity field, starts that
 * screen and closes this one.
 */
package pellezo.schoolms.ui.director.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import pellezo.schoolms.model.MSDataCenter;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.remoteNotification.RegistrationIntentService;
import pellezo.schoolms.ui.common.registrationActivity.RegistrationActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.driver.acceuilActivity.DriverAcceuilActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;

import java.util.List;

public class StaffRegistrationActivity extends RegistrationActivity {
    Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the administrator home screen as the default; onServiceSuccess replaces it once the
        // role is known.
        nextClassActivity = AdminAcceuilActivity.class;
    }

    @Override
    public void runService(String number, String code) {
        // With no connection the method returns without doing anything, so no request is sent.
        if (isInternetAvailable(context)) {
        MSTeacher teacher = new MSTeacher();
        // Strips all whitespace so the number the server gets is the same however it was typed,
        // for example "06 12 34" becomes "061234".
        teacher.setTel_number(number.replaceAll("\\s+", ""));
        teacher.setCode(code);
        manager.runValidateTeacherService(serviceRegistration, this, teacher);
        }
    }

    @Override
    public void onServiceSuccess(List<MSObject> items, SharedPreferences.Editor prefeditor, Intent intent) {
        finishLoading();
        // Casting through Object turns the generic list into a teacher list without a compile
        // error; the check is unchecked, so a non-teacher element would only fail when it is read.
        final List<MSTeacher> teachers = (List<MSTeacher>) (Object) items;
        // If the list is null or empty, only the loading indicator is cleared and the user stays
        // on this screen.
        if ((teachers != null) && (!teachers.isEmpty())) {
            MSTeacher t = teachers.get(0);
            String id = t.getLoginId();
            String first_name = t.getFirst_name();
            String last_name = t.getLast_name();
            String admin=t.getAdmin();
            String teacherOrParent;
            prefeditor.putBoolean("firstOpenTeacher", false);
            prefeditor.putString("loginCredentialTeacher", id);
            prefeditor.putString("firstnameTeacher", first_name);
            prefeditor.putString("lastnameTeacher", last_name);
            prefeditor.putString("admin", admin);
            // An admin value of "0" means non-admin staff, who are split into drivers and teachers
            // by type_role; any other value leads to the administrator screen.
            if (admin.equals("0")){
                teacherOrParent = "teacher";
                if (t.getType_role().equals("driver")){
                    Log.d("driver", "onServiceSuccess: ");
                    prefeditor.putBoolean("driver", true);
                    prefeditor.putBoolean("firstOpenDriver", true);
                    nextClassActivity = DriverAcceuilActivity.class;
                    }
                else{
                    Log.d("not driver", "onServiceSuccess: ");
                    nextClassActivity = TeacherAccueilActivity.class;
                prefeditor.putBoolean("driver", false);
                }
            }
            else{
                prefeditor.putBoolean("driver", false);
                teacherOrParent = "admin";
                nextClassActivity = AdminAcceuilActivity.class;
            }
            // commit writes synchronously, so the stored credentials exist before the next
            // activity starts and reads them.
            prefeditor.commit();

            final Intent intent2 = new Intent(this, nextClassActivity);

            intent2.putExtra("teacherOrParent", teacherOrParent);
            MSDataCenter.getInstance().setTeacher(t);
            Intent intent1 = new Intent(this, RegistrationIntentService.class);
            startService(intent1);
            startActivity(intent2);
            // Closing this activity keeps Back from returning to the registration form.
            finish();
        }

        }


}
