/*
 * Home screen for a parent. onCreate styles the layout and buttons, reads the role from the
 * intent, requests the parent's details when online and sends the device token. A successful
 * answer stores the parent's loginId in shared preferences under "loginCredential". A 400 failure
 * shows a dialog whose action resets "firstOpenParent" and returns to FirstActivity; any other
 * failure shows its message and sets errorOccured. While errorOccured is set, each section button
 * except profile re-sends the request instead of opening its screen.
 */
package pellezo.schoolms.ui.parent.accueilActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;
import pellezo.schoolms.ui.common.administrationActivity.AdministrationActivity;
import pellezo.schoolms.ui.common.beeforumActivity.BeeforumActivity;
import pellezo.schoolms.ui.common.notificationsActivity.NotificationsActivity;
import pellezo.schoolms.ui.common.storeActivity.StoreActivity;
import pellezo.schoolms.ui.introActivities.FirstActivity;
import pellezo.schoolms.ui.parent.profileActivity.ParentProfileActivity;
import pellezo.schoolms.ui.parent.studentsActivity.StudentsActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParentAccueilActivity extends BaseActivity {

    String teacherOrParent;
    String loginCredential;
    Context context = this;
    /**
     * Shared by the callbacks and the button handlers: set after a non-400 failure and cleared by
     * a successful answer.
     */
    boolean errorOccured = false;
    MSServiceManager manager;
    MSService getParentInfosService;
    RestError body;

    protected Class mySpaceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acceuil_activity);
        RelativeLayout acceuil_layout = (RelativeLayout) findViewById(R.id.acceuil_layout);
        setAllTextsStyle(acceuil_layout, "fonts/Montserrat-Regular.otf");
        renderComponents();
        // Forwarded to every section screen; openMySpace calls equals on it after a failure, so
        // the extra must be present then.
        teacherOrParent = getIntent().getStringExtra("teacherOrParent");
        // Read before the request, because getParentService sends it as "id".
        loginCredential = getLoginCredential();

        if (isInternetAvailable(context)) {
            getParentService();
        }

        // Runs whether or not the device is online and does not depend on the parent request.
        fetchDeviceTokenAsyncAndSendToServer();

    }

    public void getParentService() {
        manager = MSServiceManager.getInstance();
        getParentInfosService = new MSService();
        getParentInfosService.addParam("id", loginCredential);
        manager.runGetParentService(getParentInfosService, this);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        List<MSParent> parents;
        // Identity check against the latest request object, so answers to earlier requests are
        // ignored.
        if (service == getParentInfosService) {
            errorOccured = false;
            parents = (List<MSParent>) (List) data;
            // Only the first parent is used; an empty or null list leaves the stored credential
            // untouched.
            if (parents != null && parents.size() != 0) {
                MSParent parent = parents.get(0);
                SharedPreferences.Editor editor = getSharedPrefs().edit();
                // A null loginId keeps the previously stored value; commit writes the preferences
                // synchronously.
                if (parent.getLoginId() != null) {
                    editor.putString("loginCredential", parent.getLoginId());
                }
                editor.commit();
            }
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        finishLoading();
        if (service == getParentInfosService) {
            // RestError.of can yield null, which falls through to the generic error branch below.
            body = RestError.of(error);
            // a 400 answer sends the user back to the first screen
            if (body!=null && body.code == 400) {
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        // Runs as the dialog's button action: it marks the parent flow as opening
                        // for the first time, starts FirstActivity and finishes this screen so
                        // Back does not return here.
                        SharedPreferences.Editor editor = getSharedPrefs().edit();
                        editor.putBoolean("firstOpenParent", true);
                        editor.commit();
                        Intent intent = new Intent(context, FirstActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };
                // The dialog text is the error_str carried in the parsed error body.
                showOneBtnDialog(dialogView, body.error_str, ok, Constants.ERROR_DIALOG);
            } else {
                displayError(error.getMessage());
                // Cleared by the next successful answer, so a retry that succeeds lets the
                // buttons open their sections again.
                errorOccured = true;
            }
        }
    }

    private void displayError(String errorMsg) {

        // Has no follow-up action; the dialog only reports the message.
        Runnable ok = new Runnable() {
            @Override
            public void run() {

            }
        };

        String msg = errorMsg;
        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
        showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
    }

    public void openMySpace(View v) {
        // Offline taps do nothing; after a failure, the tap re-sends the request instead of
        // navigating, so a second tap is needed once the retry succeeds.
        if (isInternetAvailable(context)) {
            if (errorOccured) {
                // This is the only button that checks the role before retrying; the other section
                // buttons retry unconditionally.
                if (teacherOrParent.equals("parent")) {
                    getParentService();
                }
            } else {
                Intent intent = new Intent(this, StudentsActivity.class);
                intent.putExtra("teacherOrParent", teacherOrParent);
                startActivity(intent);
            }
        }
    }

    public void openAdministration(View v) {
        if (isInternetAvailable(context)) {
            if (errorOccured) {
                getParentService();
            } else {
                Intent intent = new Intent(this, AdministrationActivity.class);
                intent.putExtra("teacherOrParent", teacherOrParent);
                startActivity(intent);
            }
        }
    }

    public void openStore(View v) {
        if (isInternetAvailable(context)) {
            if (errorOccured) {
                getParentService();
            } else {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("teacherOrParent", teacherOrParent);
                startActivity(intent);
            }
        }
    }

    public void openBeeforum(View v) {
        if (isInternetAvailable(context)) {
            if (errorOccured) {
                getParentService();
            } else {
                Intent intent = new Intent(this, BeeforumActivity.class);
                intent.putExtra("teacherOrParent", teacherOrParent);
                startActivity(intent);
            }
        }
    }

    public void openNotifications(View v) {
        if (isInternetAvailable(context)) {
            if (errorOccured) {
                getParentService();
            } else {
                Intent intent = new Intent(this, NotificationsActivity.class);
                intent.putExtra("teacherOrParent", teacherOrParent);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens without any connectivity or error check, and without passing the role.
     */
    public void openProfile(View v) {
        Intent intent = new Intent(this, ParentProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the title and back texts and applies the same press effect to each of the six buttons.
     */
    private void renderComponents() {
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(R.string.acceuilText1);
        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(getResources().getString(R.string.headerText1));
        buttonEffect(findViewById(R.id.my_space_btn));
        buttonEffect(findViewById(R.id.direction_btn));
        buttonEffect(findViewById(R.id.store_btn));
        buttonEffect(findViewById(R.id.beeforum_btn));
        buttonEffect(findViewById(R.id.notif_btn));
        buttonEffect(findViewById(R.id.profileBtn));
    }
}
