/*
 * Shows a user's profile, loads it from the server, and saves each edited field back when the user
 * leaves that field. onCreate looks up the views and, when online, starts a fetch. Only a
 * successful fetch fills the fields and attaches the focus listeners. Each listener, and selectSex
 * for the sex buttons, builds a full MSTeacher from confirmed old* values plus one new value and
 * passes it to updateDriver. updateDriver tags each request in pendingChanges with the field it
 * carries, and the callbacks use that tag to confirm the new value or restore the field. Touching
 * outside the fields clears focus, which is what triggers a save.
 */
package pellezo.schoolms.ui.driver.profileActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;
import pellezo.schoolms.ui.introActivities.FirstActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DriverProfileActivity extends BaseActivity {

    /**
     * Activity reference used for the internet checks and for the Intent built inside the dialog
     * Runnable, where plain this would be the Runnable.
     */
    Context context = this;

    /**
     * Shared service manager, fetched again through getInstance before each request.
     */
    MSServiceManager manager;
    /**
     * Kept so the callbacks can tell the profile fetch from update requests by reference
     * comparison.
     */
    MSService getDriverInfosService;
    /**
     * Replaced on each update, so an older update request is reachable only as a key in
     * pendingChanges.
     */
    MSService updateDriverService;

    EditText nameTxt, surnameTxt, nicknameTxt, emailTxt;
    Button maleBtn, femaleBtn;
    /**
     * Id sent with the fetch and every update; read once in onCreate, before any request.
     */
    String loginCredential;
    /**
     * Field name of the most recent update sent, or null before the first one; updateDriver stores
     * it as the tag of the new request.
     */
    String lastChange;
    /**
     * Maps each update request still awaiting a reply to the field it changed; whichever callback
     * answers removes the entry.
     */
    Map<MSService, String> pendingChanges = new HashMap<MSService, String>();

    /**
     * Last confirmed values: set from the loaded profile and replaced only when an update
     * succeeds; each request fills its unchanged fields from these.
     */
    String oldName, oldSurname, oldNickname, oldEmail, oldSex;
    /**
     * Last values sent for each field; they become the baseline only on success.
     */
    String newName, newSurname, newNickname, newEmail, newSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_profile_activity);

        // Views must be looked up before setStyles and before any service callback writes into
        // them.
        renderComponents();
        loginCredential = getTeacherLoginCredential();

        //FONT STYLES
        setStyles();

        // Offline, no fetch runs, so the fields stay empty and no focus listener is ever attached;
        // editing a field then sends nothing.
        if(isInternetAvailable(context)) {
            getDriverService();
        }
    }

    private void renderComponents(){

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.headerText14);

        TextView back = (TextView) findViewById(R.id.back);
        back.setText(R.string.acceuilText1);

        nameTxt = (EditText) findViewById(R.id.nameTxt);
        surnameTxt = (EditText) findViewById(R.id.surnameTxt);
        nicknameTxt = (EditText) findViewById(R.id.nicknameTxt);
        maleBtn = (Button) findViewById(R.id.maleBtn);
        femaleBtn = (Button) findViewById(R.id.femaleBtn);
        emailTxt = (EditText) findViewById(R.id.emailTxt);

        //hide keyboard and clear edittext focus on touch
        findViewById(R.id.profileLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Clearing focus fires the focused field's focus-loss listener, so tapping the
                // background is what submits an edit.
                clearFocuses();
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // such as scrolling, still runs.
                return false;
            }
        });

        // The back label and the scroll view get the same handling, so touching them also ends
        // editing before their own handling runs.
        findViewById(R.id.back).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                clearFocuses();
                return false;
            }
        });

        findViewById(R.id.profile_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                clearFocuses();
                return false;
            }
        });
    }

    /**
     * Clearing the focus of whichever field holds it fires that field's focus-loss listener, which
     * may send an update.
     */
    public void clearFocuses(){
        nameTxt.clearFocus();
        surnameTxt.clearFocus();
        nicknameTxt.clearFocus();
        emailTxt.clearFocus();
    }

    public void setStyles(){

        setTextStyle(findViewById(R.id.profile_header), "fonts/Montserrat-Bold.otf");

        setTextStyle(findViewById(R.id.name), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.surname), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.nickname), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.sex), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.email), "fonts/Montserrat-Regular.otf");

        setTextStyle(findViewById(R.id.nameTxt), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.surnameTxt), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.nicknameTxt), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.maleBtn), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.femaleBtn), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.emailTxt), "fonts/Montserrat-Light.otf");
    }

    /**
     * Fetches the profile by id; the replies come to the three callbacks below carrying this exact
     * service object.
     */
    public void getDriverService(){
        manager = MSServiceManager.getInstance();
        getDriverInfosService = new MSService();
        getDriverInfosService.addParam("id", loginCredential);
        manager.runGetTeacherInfos(getDriverInfosService, this);
    }

    /**
     * Sends a full profile, not just the changed field, so every other field must hold a value the
     * server should keep. Offline, nothing is sent and nothing is tagged: the field keeps showing
     * the edit, and its baseline is unchanged.
     */
    public void updateDriver(MSTeacher newDriver){

        if(isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            updateDriverService = new MSService();
            updateDriverService.addParam("id", loginCredential);
            // A field whose update is still in flight goes out with its sent value, so this
            // request does not undo it on the server.
            for (String change : pendingChanges.values()) {
                // Example: a name change from "Ann" to "Anna" is still pending when the surname
                // changes. The surname request starts with first name oldName "Ann", and the
                // "name" entry here replaces it with newName "Anna".
                switch (change) {
                    case "name":
                        newDriver.setFirst_name(newName);
                        break;
                    case "surname":
                        newDriver.setLast_name(newSurname);
                        break;
                    case "nickname":
                        newDriver.setPseudo(newNickname);
                        break;
                    case "sex":
                        newDriver.setSex(newSex);
                        break;
                    case "email":
                        newDriver.setMail(newEmail);
                        break;
                }
            }
            // The tag is added after the loop, so the loop sees only earlier requests; the caller
            // has already set the current field.
            pendingChanges.put(updateDriverService, lastChange);
            manager.runUpdateDriverInfos(updateDriverService, this, newDriver);
        }
    }

    @Override
    public void onServiceStarted(MSService service) {
        // Only the profile fetch shows the loading indicator; updates run without one.
        if(service == getDriverInfosService){
            beginLoading();
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> results, Response rawResponse) {
        if(service == getDriverInfosService){
            finishLoading();

            // The raw List cast lets the MSObject results be read as MSTeacher; an element of
            // another type would throw ClassCastException at get(0).
            List<MSTeacher> teacherSet = (List<MSTeacher>) (List)results;
            if(teacherSet != null && teacherSet.size() != 0){
                // Only the first returned record is used; a null or empty list leaves the fields
                // empty and attaches no listeners.
                MSTeacher currentTeacher = teacherSet.get(0);

                fillTeacherInfo(currentTeacher);

                // Listeners are attached only after the load, so the baselines are already set
                // before any edit is compared with them.
                nameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The value on gaining focus is the baseline for this edit, unless this
                        // field's own edit was the last one sent. Clearing the field skips both
                        // branches, so emptying a field never sends an update and the old baseline
                        // stays.
                        if(hasFocus && !"name".equals(lastChange) && !nameTxt.getText().toString().isEmpty()){
                            oldName = nameTxt.getText().toString();
                        }

                        if(!hasFocus && !nameTxt.getText().toString().isEmpty()){
                            newName = nameTxt.getText().toString();
                            // Any non-empty text that differs from oldName starts an update,
                            // including when oldName is null because the server sent no name.
                            if(!newName.equals(oldName) && newName != null){
                                // The request carries the new name plus the confirmed values of
                                // the other fields; updateDriver then swaps in any values still
                                // pending.
                                MSTeacher newDriver = new MSTeacher();
                                newDriver.setId(loginCredential);
                                newDriver.setFirst_name(newName);
                                newDriver.setLast_name(oldSurname);
                                newDriver.setPseudo(oldNickname);
                                newDriver.setMail(oldEmail);
                                newDriver.setSex(oldSex);
                                // Set before updateDriver so that it is stored as this request's
                                // tag.
                                lastChange = "name";
                                updateDriver(newDriver);
                            }
                        }
                    }
                });

                // Surname follows the same pattern as name, with its own tag "surname".
                surnameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus && !"surname".equals(lastChange) && !surnameTxt.getText().toString().isEmpty()) {
                            oldSurname = surnameTxt.getText().toString();
                        }

                        if(!hasFocus && !surnameTxt.getText().toString().isEmpty()) {
                            newSurname = surnameTxt.getText().toString();
                            if (!newSurname.equals(oldSurname) && newSurname != null) {
                                MSTeacher newDriver = new MSTeacher();
                                newDriver.setId(loginCredential);
                                newDriver.setFirst_name(oldName);
                                newDriver.setPseudo(oldNickname);
                                newDriver.setMail(oldEmail);
                                newDriver.setSex(oldSex);
                                newDriver.setLast_name(newSurname);
                                lastChange = "surname";
                                updateDriver(newDriver);
                            }
                        }

                    }
                });

                // Nickname follows the same pattern, sent through setPseudo.
                nicknameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus && !"nickname".equals(lastChange) && !nicknameTxt.getText().toString().isEmpty()) {
                            oldNickname = nicknameTxt.getText().toString();
                        }

                        if(!hasFocus && !nicknameTxt.getText().toString().isEmpty()) {
                            newNickname = nicknameTxt.getText().toString();
                            if (!newNickname.equals(oldNickname) && newNickname != null) {
                                MSTeacher newDriver = new MSTeacher();
                                newDriver.setId(loginCredential);
                                newDriver.setFirst_name(oldName);
                                newDriver.setLast_name(oldSurname);
                                newDriver.setMail(oldEmail);
                                newDriver.setSex(oldSex);
                                newDriver.setPseudo(newNickname);
                                lastChange = "nickname";
                                updateDriver(newDriver);
                            }
                        }

                    }
                });

                // Email follows the same pattern, sent through setMail.
                emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus && !"email".equals(lastChange) && !emailTxt.getText().toString().isEmpty()) {
                            oldEmail = emailTxt.getText().toString();
                        }

                        if(!hasFocus && !emailTxt.getText().toString().isEmpty()) {
                            newEmail = emailTxt.getText().toString();
                            if (!newEmail.equals(oldEmail) && newEmail != null) {
                                MSTeacher newDriver = new MSTeacher();
                                newDriver.setId(loginCredential);
                                newDriver.setFirst_name(oldName);
                                newDriver.setLast_name(oldSurname);
                                newDriver.setPseudo(oldNickname);
                                newDriver.setSex(oldSex);
                                newDriver.setMail(newEmail);
                                lastChange = "email";
                                updateDriver(newDriver);
                            }
                        }
                    }
                });
            }
        }

        else if(pendingChanges.containsKey(service)){

            // Only after a successful update does the sent value become the new baseline, so the
            // next comparison and the next request carry the confirmed value for that field.
            // pendingChanges records which field each update request carries.
            switch (pendingChanges.remove(service)){
                case "name":
                    // Example: "Anna" is sent while oldName is "Ann". Once that succeeds oldName
                    // is "Anna", so refocusing the field and leaving it unchanged sends nothing.
                    oldName = newName;
                    break;
                case "surname":
                    oldSurname = newSurname;
                    break;
                case "nickname":
                    oldNickname = newNickname;
                    break;
                case "email":
                    oldEmail = newEmail;
                    break;
                case "sex":
                    oldSex = newSex;
                    break;
            }

        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {

        // For the fetch, a 400 error shows a dialog whose confirmation resets the first-open state
        // and returns to FirstActivity; other errors only show the message.
        if(service == getDriverInfosService){
            finishLoading();

            RestError errorObject = RestError.of(error);

            // When RestError.of yields null, the else branch shows the raw Retrofit message
            // instead.
            if(errorObject != null && errorObject.code == 400){
                Runnable yes = new Runnable() {
                    @Override
                    public void run() {

                        //mark the teacher app as opened for the first time
                        SharedPreferences.Editor editor = getSharedPrefs().edit();
                        // commit writes the flag synchronously, so it is stored before
                        // FirstActivity starts.
                        editor.putBoolean("firstOpenTeacher", true);
                        editor.commit();

                        //send back to FirstActivity
                        Intent intent = new Intent(context, FirstActivity.class);
                        startActivity(intent);
                        // finish closes this screen, so navigating back from FirstActivity does
                        // not return to it.
                        finish();
                    }
                };

                View parentView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(parentView, errorObject.error_str, yes, Constants.ERROR_DIALOG);
            }

            else{
                // Nothing runs on confirmation, and the fields stay empty because no profile was
                // loaded.
                Runnable yes = new Runnable() {
                    @Override
                    public void run() {

                    }
                };

                View parentView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(parentView, error.getMessage(), yes, Constants.ERROR_DIALOG);
            }
        }

        else if(pendingChanges.containsKey(service)){
            // On failure the field recorded for this request is reset to its last confirmed value. For
            // sex the matching button is clicked again, which calls selectSex with a newSex equal
            // to oldSex, so no second request follows.
            switch (pendingChanges.remove(service)){
                case "name":
                    // Example: "Anna" failed while oldName was "Ann", so the field shows "Ann"
                    // again while newName still holds "Anna".
                    nameTxt.setText(oldName);
                    break;
                case "surname":
                    surnameTxt.setText(oldSurname);
                    break;
                case "nickname":
                    nicknameTxt.setText(oldNickname);
                    break;
                case "email":
                    emailTxt.setText(oldEmail);
                    break;
                case "sex":
                    // Only SEX_MALE and SEX_FEMALE are known; any other oldSex, including null,
                    // leaves the buttons as they are.
                    if(Constants.SEX_MALE.equals(oldSex))
                        maleBtn.performClick();
                    else if(Constants.SEX_FEMALE.equals(oldSex))
                        femaleBtn.performClick();
                    break;
            }
        }
    }

    /**
     * Only non-null server values are shown and stored as baselines. Sex counts only as SEX_MALE
     * or SEX_FEMALE; any other value leaves both buttons untouched.
     */
    public void fillTeacherInfo(MSTeacher teacher){
        //Fill the appropriate information
        if(teacher.getFirst_name() != null) {
            nameTxt.setText(teacher.getFirst_name());
            oldName = teacher.getFirst_name();
        }
        if(teacher.getLast_name() != null) {
            surnameTxt.setText(teacher.getLast_name());
            oldSurname = teacher.getLast_name();
        }
        if(teacher.getPseudo() != null) {
            nicknameTxt.setText(teacher.getPseudo());
            oldNickname = teacher.getPseudo();
        }
        // oldSex is set before the click, so a click that reaches selectSex finds newSex equal to
        // oldSex and sends no update for the loaded value.
        if(teacher.getSex() != null && teacher.getSex().equals(Constants.SEX_MALE)) {
            oldSex = Constants.SEX_MALE;
            maleBtn.performClick();
        }
        else if(teacher.getSex() != null && teacher.getSex().equals(Constants.SEX_FEMALE)){
            oldSex = Constants.SEX_FEMALE;
            femaleBtn.performClick();
        }
        if(teacher.getEmail() != null) {
            emailTxt.setText(teacher.getEmail());
            oldEmail = teacher.getEmail();
        }
    }

    /**
     * Called with a sex button; any other view leaves newSex unchanged. Unlike the text fields, it
     * sends on each press rather than on focus loss. Example: with oldSex SEX_MALE, pressing
     * female sends an update tagged "sex". Pressing female again before that succeeds sends
     * another, because oldSex is still SEX_MALE.
     */
    public void selectSex(View view){

        switch (view.getId()){
            case R.id.maleBtn:      //MALE
                newSex = Constants.SEX_MALE;
                break;

            case R.id.femaleBtn:    //FEMALE
                newSex = Constants.SEX_FEMALE;
                break;
        }

        if(!newSex.equals(oldSex) && newSex != null){
            MSTeacher newDriver = new MSTeacher();
            newDriver.setId(loginCredential);
            newDriver.setFirst_name(oldName);
            newDriver.setLast_name(oldSurname);
            newDriver.setPseudo(oldNickname);
            newDriver.setMail(oldEmail);
            newDriver.setSex(newSex);
            lastChange = "sex";
            updateDriver(newDriver);
        }
    }

    @Override
    public void back(View view) {
        // Clearing focus first lets a focused field's focus-loss listener send its edit before the
        // screen closes; the reply is not awaited.
        clearFocuses();
        finish();
    }
}
