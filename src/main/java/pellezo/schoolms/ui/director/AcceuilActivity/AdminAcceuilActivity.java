/*
 * Serves as the director's home screen: it styles the menu buttons, sends the device token, and
 * loads the signed-in user's teacher profile with its modules and classes. onCreate reads the role
 * extra and login credential, then calls getProfService; the service manager answers through
 * onServiceSuccess or onServiceFailed, which match the reply by comparing it to the stored request
 * object. The loaded profile is held in prof and is read only when the personal space is opened.
 * Each other open method starts one screen, passing along the role extra, the credential or a
 * fixed flag.
 */
package pellezo.schoolms.ui.director.AcceuilActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacherWithModulesAndClasses;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesActivity;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.director.messagesActivity.AdminMessagesActivity;
import pellezo.schoolms.ui.director.searchActivity.SearchActivity;
import pellezo.schoolms.ui.director.trackingActivity.TrackingActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;
import pellezo.schoolms.ui.teacher.abscenceActivity.AdminGetAbsenseActivity;
import pellezo.schoolms.ui.teacher.homeTeacherActivity.HomeTeacherActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdminAcceuilActivity extends BaseActivity {

    String loginCredential;
    String teacherOrParent;
    MSService getProfInfosService;
    MSServiceManager manager;
    MSTeacherWithModulesAndClasses prof;
    RestError body;
    /**
     * Stored so the anonymous Runnables below can build Intents with this activity as their
     * context.
     */
    Context context = this;
    /**
     * Set when the profile request fails with anything other than a 400 reply.
     */
    boolean errorOccured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_acceuil_activity);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.acceuilText1));

        // Role string taken from the launching Intent and forwarded unchanged to most screens
        // opened from here.
        teacherOrParent = getIntent().getStringExtra("teacherOrParent");
        loginCredential = getTeacherLoginCredential();

        buttonEffect(findViewById(R.id.trackingBtn));
        buttonEffect(findViewById(R.id.searchBtn));
        buttonEffect(findViewById(R.id.my_space_btn));
        buttonEffect(findViewById(R.id.direction_btn));
        buttonEffect(findViewById(R.id.store_btn));
        buttonEffect(findViewById(R.id.forum_btn));
        buttonEffect(findViewById(R.id.notifs_btn));
        buttonEffect(findViewById(R.id.msgs_btn));
        fetchDeviceTokenAsyncAndSendToServer();

        // Runs after the device-token call so the profile request starts last in onCreate.
        getProfService();
    }

    public void getProfService(){
        // With no connection no request is made, and prof stays null.
        if(isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            getProfInfosService = new MSService();

            // The login credential is sent as the "id" parameter of the profile request.
            getProfInfosService.addParam("id", this.loginCredential);
            manager.runGetTeacherWithModulesAndClasses(getProfInfosService, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        // The callback is shared by every request this activity makes, so the reply is matched by
        // object identity with the request built in getProfService.
        if (service == getProfInfosService) {
            // The cast passes through the raw List type because List<MSObject> cannot be cast
            // straight to List<MSTeacherWithModulesAndClasses>; the unchecked warning is
            // suppressed above.
            List<MSTeacherWithModulesAndClasses> profs =  (List<MSTeacherWithModulesAndClasses>) (List) data;
            // Only the first profile is kept; a null or empty reply leaves prof unchanged.
            if(profs!=null && profs.size()!=0){
                prof = profs.get(0);
            }
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {

        finishLoading();

        if (service == getProfInfosService) {

            body = RestError.of(error);

            // A 400 reply sends the user back to the intro flow once they accept the dialog; any
            // other failure, or a body that cannot be read, shows the raw Retrofit message
            // instead.
            if (body != null && body.code == 400) {
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {

                        // commit() writes the flag synchronously, so it is saved before
                        // FirstActivity starts and this screen finishes.
                        SharedPreferences.Editor editor=getSharedPrefs().edit();
                        editor.putBoolean("firstOpenTeacher", true);
                        editor.commit();

                        Intent intent = new Intent (context, FirstActivity.class);
                        startActivity(intent);
                        finish();

                    }
                };
                //dialog that display error message
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, body.error_str, ok,Constants.ERROR_DIALOG);
            }
            else {
                displayError(error.getMessage());
                errorOccured = true;
            }
        }
    }

    /**
     * Shows errorMsg in a one-button error dialog whose button does nothing beyond closing it.
     */
    private void displayError(String errorMsg){
        Runnable ok = new Runnable() {
            @Override
            public void run() {


            }

        };
        final String msg = errorMsg;
        //dialog that display error message
        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
        showOneBtnDialog(dialogView,msg,ok,Constants.ERROR_DIALOG);

    }

    public void openMySpace (View v){
        Intent intent = new Intent(this, HomeTeacherActivity.class);
        // prof is null here if the profile request has not succeeded yet or returned nothing.
        intent.putExtra("TEACHER", prof);
        // The director enters the teacher home as a supervisor, marked by the adminAsSupervisor
        // flag.
        intent.putExtra("teacherOrParent", "supervisor");
        intent.putExtra("adminAsSupervisor", true);
        startActivity(intent);
    }

    public void openMsgs (View v){
        Intent intent = new Intent(this, AdminMessagesActivity.class);
        intent.putExtra("loginCredential", loginCredential);
        startActivity(intent);
    }

    public void openActivities (View v) {
        Intent intent = new Intent(this, ActivitiesActivity.class);
        startActivity(intent);
    }

    public void openNotifications (View v){
        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openStore (View v){
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openNewsSurveys (View v){
        Intent intent = new Intent(this, AdministrationActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void openBeeforum (View v){
        Intent intent = new Intent(this, BeeforumActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void search (View v){
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("teacherOrParent", teacherOrParent);
        startActivity(intent);
    }

    public void checkAbscence (View v){
        Intent intent = new Intent(this, AdminGetAbsenseActivity.class);
        // Tells the absence screen it was opened from the director side.
        intent.putExtra("fromAdmin", true);
        startActivity(intent);
    }

    public void trackBuses (View v){
        Intent intent = new Intent(this, TrackingActivity.class);
        startActivity(intent);
    }
}
