/*
 * Shows the logged-in teacher's profile, loads it once, and saves each edited field back to the
 * server one at a time. onCreate wires the views and reads the login credential. When a connection
 * is available, it requests the profile. onServiceSuccess fills the views and only then attaches
 * the focus listeners that send text updates. Each update carries the edited field plus the last
 * confirmed value of every other field, and pendingChanges ties each update request to the field
 * it carries. On success the new value becomes the confirmed one. On failure a dialog is shown and
 * the confirmed value goes back on screen.
 */
package pellezo.schoolms.ui.teacher.profileActivity;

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

public class TeacherProfileActivity extends BaseActivity{

    /**
     * Reassigned from MSServiceManager.getInstance() before each request, so it stays null until
     * the first request is made.
     */
    MSServiceManager manager;
    /**
     * Each holds the request object of the latest call of its kind. Profile callbacks are matched
     * against getTeacherInfosService. Earlier update requests stay reachable only as keys of
     * pendingChanges.
     */
    MSService getTeacherInfosService,updateTeacherService;
    EditText nameTxt,surnameTxt,emailTxt;
    /**
     * Phone, salary and login are display-only; no update built in this class sets them.
     */
    TextView phoneTxt,salaryTxt,usernameTxt;
    EditText nicknameTxt;
    Button maleBtn,femaleBtn;
    /**
     * Each old* value holds the last value confirmed by the server and each new* value holds the
     * pending edit. lastChange names the field of the latest update: "name", "surname",
     * "nickname", "sex" or "email"; pendingChanges names the field that each update in flight
     * carries.
     */
    String oldName, oldSurname, oldSex, oldEmail,oldNickname, newName, newSurname,newSex, newEmail,newNickname, lastChange, loginCredential;
    /**
     * An entry is added when an update is sent and removed by that request's success or failure
     * callback, so the map holds only updates still awaiting an answer.
     */
    Map<MSService, String> pendingChanges = new HashMap<MSService, String>();
    /**
     * The activity itself, used for connectivity checks and for the intent that leaves the screen.
     */
    Context context = TeacherProfileActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_profile_activity);
        renderComponents();
        // Read before the profile request because both the profile request and every update send
        // it as the "id" parameter.
        loginCredential = getTeacherLoginCredential();
        setStyles();
        // Offline, the profile is never requested, so the text fields stay empty and their update
        // listeners are never attached.
        if(isInternetAvailable(context)) {
            getTeacherService();
        }
    }

    private void renderComponents() {
        ((TextView)findViewById(R.id.title)).setText(R.string.headerText14);
        ((TextView) findViewById(R.id.back)).setText(R.string.acceuilText1);

        nameTxt = (EditText) findViewById(R.id.nameTxt);
        surnameTxt = (EditText) findViewById(R.id.surnameTxt);
        nicknameTxt = (EditText) findViewById(R.id.nicknameTxt);
        maleBtn = (Button)findViewById(R.id.maleBtn);
        femaleBtn = (Button)findViewById(R.id.femaleBtn);
        emailTxt = (EditText) findViewById(R.id.emailTxt);
        phoneTxt = (TextView) findViewById(R.id.phoneTxt);
        salaryTxt = (TextView) findViewById(R.id.salaryTxt);
        usernameTxt = (TextView) findViewById(R.id.usernameTxt);

        // Name, surname and phone are shown but this code leaves them disabled.
        nameTxt.setEnabled(false);
        surnameTxt.setEnabled(false);
        phoneTxt.setEnabled(false);

        (findViewById(R.id.profileLayout)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                clearFocuses();
                return false;
            }
        });
        (findViewById(R.id.profile_scroll)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                clearFocuses();
                return false;
            }
        });
    }

    /**
     * Clearing focus calls onFocusChange with hasFocus false on the focused field, which sends
     * that field's edit if it changed.
     */
    public void clearFocuses() {
        nameTxt.clearFocus();
        surnameTxt.clearFocus();
        nicknameTxt.clearFocus();
        emailTxt.clearFocus();
    }

    /**
     * Font files are given as asset paths; setTextStyle from BaseActivity applies them.
     */
    public void  setStyles()
    {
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
     * The answer arrives in onServiceSuccess or onServiceFailed, and is told apart from update
     * answers by reference to getTeacherInfosService.
     */
    public void getTeacherService(){
        manager = MSServiceManager.getInstance();
        getTeacherInfosService = new MSService();
        getTeacherInfosService.addParam("id", loginCredential);
        manager.runGetTeacherInfos(getTeacherInfosService,this);
    }

    /**
     * The caller must set lastChange first, because it is recorded as the field this request
     * carries. Offline, nothing is sent and no entry is added, so the edit stays on screen
     * unconfirmed. For example, with a name update in flight, an email edit sends newName rather
     * than oldName for the first name.
     */
    public void updateTeacherService(MSTeacher mstModel){
        if(isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            updateTeacherService = new MSService();
            updateTeacherService.addParam("id", loginCredential);
            // A field whose update is still in flight goes out with its sent value, so this
            // request does not undo it on the server.
            for (String change : pendingChanges.values()) {
                switch (change) {
                    case "name":
                        mstModel.setFirst_name(newName);
                        break;
                    case "surname":
                        mstModel.setLast_name(newSurname);
                        break;
                    case "nickname":
                        mstModel.setPseudo(newNickname);
                        break;
                    case "sex":
                        mstModel.setSex(newSex);
                        break;
                    case "email":
                        mstModel.setMail(newEmail);
                        break;
                }
            }
            // Recorded before the request runs so that its callback, whenever it arrives, can find
            // which field it carried.
            pendingChanges.put(updateTeacherService, lastChange);
            manager.runUpdateTeacherInfos(updateTeacherService, this, mstModel);
        }
    }

    @Override
    public void onServiceStarted(MSService service) {
        // Only the profile load shows the loading indicator; updates run without it.
        if(service == getTeacherInfosService)
            beginLoading();
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> results, Response response) {

        // Callbacks are told apart by identity with the request objects held in fields, and
        // updates by pendingChanges.
        if(service == getTeacherInfosService)
        {
            finishLoading();
            // Unchecked double cast from List<MSObject>; the elements are read as MSTeacher.
            List<MSTeacher> mstModelList = (List<MSTeacher>) (List<?>) results;
            // With a null or empty result, loading ends but no field is filled and no listener is
            // attached.
            if(mstModelList != null && mstModelList.size() != 0)
            {
                // Only the first teacher in the result is used.
                MSTeacher mstModel = mstModelList.get(0);
                fillTeacherInfo(mstModel);

                // Each field remembers its value on focus and sends an update when it loses focus with a changed value
                nameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // An empty field records nothing on focus and sends nothing on blur, so
                        // clearing a field never sends an empty value.
                        if (hasFocus && !nameTxt.getText().toString().isEmpty()) {
                            oldName = nameTxt.getText().toString();
                        }
                        if (!hasFocus && !nameTxt.getText().toString().isEmpty()) {
                            newName = nameTxt.getText().toString();
                            if (!newName.equals(oldName) && newName != null) {
                                // Other fields go out with their last confirmed values;
                                // updateTeacherService then replaces any whose own update is still
                                // in flight.
                                MSTeacher mstModel = new MSTeacher();
                                mstModel.setId(loginCredential);
                                mstModel.setFirst_name(newName);
                                mstModel.setLast_name(oldSurname);
                                mstModel.setPseudo(oldNickname);
                                mstModel.setMail(oldEmail);
                                mstModel.setSex(oldSex);
                                lastChange = "name";
                                updateTeacherService(mstModel);
                            }
                        }
                    }
                });

                surnameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !surnameTxt.getText().toString().isEmpty()) {
                            oldSurname = surnameTxt.getText().toString();
                        }
                        if (!hasFocus && !surnameTxt.getText().toString().isEmpty()) {
                            newSurname = surnameTxt.getText().toString();
                            if (!newSurname.equals(oldSurname) && newSurname != null) {
                                // Same construction as the name update, with only the surname
                                // taken from the edit.
                                MSTeacher mstModel = new MSTeacher();
                                mstModel.setId(loginCredential);
                                mstModel.setFirst_name(oldName);
                                mstModel.setPseudo(oldNickname);
                                mstModel.setMail(oldEmail);
                                mstModel.setSex(oldSex);
                                mstModel.setLast_name(newSurname);
                                lastChange = "surname";
                                updateTeacherService(mstModel);
                            }
                        }
                    }
                });

                nicknameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // While lastChange is "nickname", focusing keeps oldNickname at the last
                        // confirmed value instead of the on-screen text. For example, after
                        // sending B over confirmed A, refocusing before the reply keeps
                        // oldNickname as A.
                        if (hasFocus && !"nickname".equals(lastChange) && !nicknameTxt.getText().toString().isEmpty()) {
                            oldNickname = nicknameTxt.getText().toString();
                        }
                        if (!hasFocus && !nicknameTxt.getText().toString().isEmpty()) {
                            newNickname = nicknameTxt.getText().toString();
                            if (!newNickname.equals(oldNickname) && newNickname != null) {
                                // Same construction as the other updates, with only the nickname
                                // taken from the edit.
                                MSTeacher mstModel = new MSTeacher();
                                mstModel.setId(loginCredential);
                                mstModel.setFirst_name(oldName);
                                mstModel.setLast_name(oldSurname);
                                mstModel.setMail(oldEmail);
                                mstModel.setSex(oldSex);
                                mstModel.setPseudo(newNickname);
                                lastChange = "nickname";
                                updateTeacherService(mstModel);
                            }
                        }
                    }
                });

                emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Same rule as the nickname: while an email change is the latest one,
                        // refocusing does not replace oldEmail with the unconfirmed text.
                        if (hasFocus && !"email".equals(lastChange) && !emailTxt.getText().toString().isEmpty()) {
                            oldEmail = emailTxt.getText().toString();
                        }
                        if (!hasFocus && !emailTxt.getText().toString().isEmpty()) {
                            newEmail = emailTxt.getText().toString();
                            if (!newEmail.equals(oldEmail) && newEmail != null) {
                                // Same construction as the other updates, with only the email
                                // taken from the edit.
                                MSTeacher mstModel = new MSTeacher();
                                mstModel.setId(loginCredential);
                                mstModel.setFirst_name(oldName);
                                mstModel.setLast_name(oldSurname);
                                mstModel.setPseudo(oldNickname);
                                mstModel.setSex(oldSex);
                                mstModel.setMail(newEmail);
                                lastChange = "email";
                                updateTeacherService(mstModel);
                            }
                        }
                    }
                });
            }
        }
        else if(pendingChanges.containsKey(service))
        {
            // The update response carries no field name, so pendingChanges decides which
            // remembered value takes the new one; the remembered value is what later updates send
            // for the untouched fields.
            switch (pendingChanges.remove(service))
            {
                case "name":
                    oldName = newName;
                    break;
                case "surname":
                    oldSurname = newSurname;
                    break;
                case "nickname":
                    oldNickname = newNickname;
                    break;
                case "sex":
                    oldSex = newSex;
                    break;
                case "email":
                    oldEmail = newEmail;
                    break;
            }
        }
    }

    /**
     * A failed profile load shows a dialog only for a 400 error. Any other failure, including
     * every update failure, shows the error message.
     */
    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        if(service == getTeacherInfosService)
        {
            finishLoading();
            RestError restError = RestError.of(error);
            // With no parsed error or a code other than 400, loading ends with no dialog and the
            // fields stay empty.
            if(restError != null && restError.code == 400)
            {
                Runnable okAction = new Runnable() {
                    @Override
                    public void run() {
                        // Confirming the dialog sets firstOpenTeacher to true, opens FirstActivity
                        // and closes this screen. commit writes the flag before the navigation
                        // starts.
                        SharedPreferences.Editor editor = getSharedPrefs().edit();
                        editor.putBoolean("firstOpenTeacher",true);
                        editor.commit();
                        Intent intent = new Intent(context,FirstActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };
                View view = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(view, restError.error_str, okAction,Constants.ERROR_DIALOG);
            }
        }
        else
        {
            // The dialog's action does nothing further here.
            Runnable okAction = new Runnable() {
                @Override
                public void run() {

                }
            };
            View view = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            // This branch handles every service other than the profile load, so each update
            // failure reaches it.
            showOneBtnDialog(view, error.getMessage(), okAction,Constants.ERROR_DIALOG);
        }
        // Restore the previous value of the field whose update failed
        if(pendingChanges.containsKey(service))
        {
            // This runs after whichever dialog branch above was taken. The field that this update
            // carried is reset to its last confirmed value, so the screen matches what the server
            // holds.
            switch (pendingChanges.remove(service))
            {
                case "name":
                    nameTxt.setText(oldName);
                    break;
                case "surname":
                    surnameTxt.setText(oldSurname);
                    break;
                case "nickname":
                    nicknameTxt.setText(oldNickname);
                    break;
                case "sex":
                    // The click runs selectSex, which sets newSex equal to oldSex and so sends no
                    // new update. If oldSex is unset, no button is clicked.
                    if (Constants.SEX_MALE.equals(oldSex)) {
                        maleBtn.performClick();
                    } else if (Constants.SEX_FEMALE.equals(oldSex)) {
                        femaleBtn.performClick();
                    }
                    break;
                case "email":
                    emailTxt.setText(oldEmail);
                    break;
            }
        }
    }

    @Override
    public void back(View view)
    {
        // Clearing focus first lets a field being edited fire its blur listener and send its
        // change before the screen closes.
        clearFocuses();
        finish();
    }

    /**
     * Sets both the views and the confirmed old values that later updates send. A null field
     * leaves its view and old value untouched.
     */
    public void fillTeacherInfo(MSTeacher mstModel){

        if (mstModel.getFirst_name() != null) {
            nameTxt.setText(mstModel.getFirst_name());
            oldName = mstModel.getFirst_name();
        }
        if (mstModel.getLast_name() != null) {
            surnameTxt.setText(mstModel.getLast_name());
            oldSurname = mstModel.getLast_name();
        }
        if (mstModel.getPseudo() != null) {
            nicknameTxt.setText(mstModel.getPseudo());
            oldNickname = mstModel.getPseudo();
        }
        // Only SEX_MALE and SEX_FEMALE are recognised. Any other value leaves oldSex unset and
        // selects no button. Clicking a button here goes through selectSex while oldSex already
        // equals the new value, so loading the profile sends no update.
        if (mstModel.getSex() != null && mstModel.getSex().equals(Constants.SEX_MALE)) {
            oldSex = Constants.SEX_MALE;
            maleBtn.performClick();
        } else if (mstModel.getSex() != null && mstModel.getSex().equals(Constants.SEX_FEMALE)) {
            oldSex = Constants.SEX_FEMALE;
            femaleBtn.performClick();
        }
        if (mstModel.getEmail() != null) {
            emailTxt.setText(mstModel.getEmail());
            oldEmail = mstModel.getEmail();
        }
        // Phone, salary and login are only displayed; no old value is kept for them.
        if (mstModel.getTel_number()!=null)
        {
            phoneTxt.setText(mstModel.getTel_number());
        }
        if (mstModel.getSalary() != null)
        {
            salaryTxt.setText(mstModel.getSalary());
        }
        if (mstModel.getLogin() != null)
        {
            usernameTxt.setText(mstModel.getLogin());
        }
    }

    /**
     * This is the click handler for both sex buttons. The button id maps to SEX_MALE for male and
     * SEX_FEMALE for female.
     */
    public void selectSex(View view)
    {
        // Any other view id leaves newSex at its previous value.
        int id = view.getId();

        switch (id) {
            case R.id.maleBtn:
                newSex = Constants.SEX_MALE;
                break;
            case R.id.femaleBtn:
                newSex = Constants.SEX_FEMALE;
                break;
            default:
                break;
        }
        // An update is sent only when the choice differs from the last confirmed value. For
        // example, with oldSex SEX_MALE, tapping the male button again sends nothing, while tapping
        // the female button sends SEX_FEMALE.
        if(!newSex.equals(oldSex) && newSex != null) {
            // Every other field goes out with its last confirmed value; updateTeacherService swaps
            // in any that are still in flight.
            MSTeacher mstModel = new MSTeacher();
            mstModel.setId(loginCredential);
            mstModel.setFirst_name(oldName);
            mstModel.setLast_name(oldSurname);
            mstModel.setPseudo(oldNickname);
            mstModel.setMail(oldEmail);
            mstModel.setSex(newSex);
            lastChange = "sex";
            updateTeacherService(mstModel);
        }

    }
}
