/*
 * Shows and edits the signed-in parent's profile. It loads the parent record through
 * MSServiceManager, fills the text fields and sex buttons, and lists the children through
 * ParentProfileAdapter. Each text field keeps its old value when it gains focus. When it loses
 * focus with a changed, non-empty value, it sends an update holding only that field and records
 * the field's key in lastChange. The service callbacks tell the load apart from an update by
 * comparing MSService instances, and a failed update uses lastChange to restore the field. Picture
 * changes come back through onActivityResult and onRequestPermissionsResult, which read the row
 * position and source from default shared preferences.
 */
package pellezo.schoolms.ui.parent.profileActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.RestError;
import pellezo.schoolms.ui.introActivities.FirstActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParentProfileActivity extends BaseActivity{


    /**
     * The two MSService fields hold the latest request objects. Callbacks compare them by
     * reference, so each new request replaces the one that a later callback would match.
     */
    MSServiceManager manager;
    MSService getParentInfosService;
    MSService updateParentService;
    ParentProfileAdapter adapter;

    // Info du parent
    /** 1 **/
    EditText nameTxt;
    /** 2 **/
    EditText surnameTxt;
    /** 3 **/
    EditText nicknameTxt;
    /** 4 **/
    Button maleBtn;
    Button femaleBtn;
    /** 5 **/
    EditText emailTxt;

    /**
     * Old values are the last state known to be saved. fillParentInfo and focus gain set them, and
     * they are used both to detect a change and to restore a field after a failed update.
     */
    String oldName;
    String oldSurname;
    String oldNickname;
    String oldSex;
    String oldEmail;

    /**
     * New values hold the text read on focus loss and the sex chosen in selectSex. newSex becomes
     * oldSex only after a successful sex update.
     */
    String newName;
    String newSurname;
    String newNickname;
    String newSex;
    String newEmail;

    // Le dernier champ modifier
    String lastChange;

    // Info de connection
    String loginCredential;

    /**
     * Kept so the anonymous listeners can pass this screen as both an Activity and a Context.
     */
    Context context = this;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        // RENDER LES COMPS. ET GESTION DES EVENEMENT SUR LES BOUTONS, SPINERS... ETC.
        renderComponents();

        // Read before any request is made, because the load and every update send it as the id
        // parameter.
        loginCredential = getParentLoginCredential();

        ImageView parentImg = (ImageView)findViewById(R.id.parentImg);
        parentImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePhoto(activity, context, "parentImg");
            }
        });
        // The parent's picture path is stored under parentPicturePath in default shared
        // preferences, and the camera drawable is passed as the fallback image.
        String picturePath = PreferenceManager.getDefaultSharedPreferences(context).getString("parentPicturePath", "");
        setPictureToImage(parentImg, picturePath, BitmapFactory.decodeResource( getResources(), R.drawable.camera) );

        setStyles();

        // With no connection, the fields stay empty and the focus listeners are never attached,
        // since they are set only after a successful load.
        if(isInternetAvailable(context)){
            getParentService();
        }
    }

    /**
     * Request code 1 repeats the parent photo change once permission is granted. Code 2 repeats
     * the child photo change for the row position the adapter saved when its image was tapped. A
     * denied or empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changePhoto(activity, context, "parentImg");
                }
                return;
            }
            case 2:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("position", 0);
                    adapter.changePicture(position);
                }
                return;
            }
        }
    }

    /****
     * private methods
     */

    private void renderComponents() {

        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.headerText14);

        TextView back=(TextView)findViewById(R.id.back);
        back.setText(R.string.acceuilText1);

        // Info du parent
        /** 1 **/
        nameTxt = (EditText) findViewById(R.id.nameTxt);
        /** 2 **/
        surnameTxt = (EditText) findViewById(R.id.surnameTxt);
        /** 3 **/
        nicknameTxt = (EditText) findViewById(R.id.nicknameTxt);
        /** 4 **/
        maleBtn = (Button) findViewById(R.id.maleBtn);
        femaleBtn = (Button) findViewById(R.id.femaleBtn);
        /** 5 **/
        emailTxt = (EditText) findViewById(R.id.emailTxt);

        // Touching the scroll area or the outer layout hides the keyboard and clears focus. The
        // focused field then loses focus, which triggers its save. Returning false lets the touch
        // still reach the views.
        View profile_scroll = findViewById(R.id.profile_scroll);
        profile_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                clearFocuses();
                return false;
            }
        });

        View profileLayout = findViewById(R.id.profileLayout);
        profileLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                clearFocuses();
                return false;
            }
        });

    }

    /**
     * Clearing focus fires each field's focus listener with hasFocus false, and that is what sends
     * a pending edit.
     */
    public void clearFocuses(){
        nameTxt.clearFocus();
        surnameTxt.clearFocus();
        nicknameTxt.clearFocus();
        emailTxt.clearFocus();
    }

    /**
     * Headers use Bold, labels use Regular, and the editable values and sex buttons use Light.
     */
    public void setStyles(){
        // TextView
        setTextStyle(findViewById(R.id.profile_header), "fonts/Montserrat-Bold.otf");
        setTextStyle(findViewById(R.id.children_header), "fonts/Montserrat-Bold.otf");
        setTextStyle(findViewById(R.id.name), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.surname), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.nickname), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.sex), "fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.email), "fonts/Montserrat-Regular.otf");
        // EditText
        setTextStyle(findViewById(R.id.nameTxt), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.surnameTxt), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.nicknameTxt), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.maleBtn), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.femaleBtn), "fonts/Montserrat-Light.otf");
        setTextStyle(findViewById(R.id.emailTxt), "fonts/Montserrat-Light.otf");
    }

    /**
     * Starts the load. The results arrive in onServiceStarted, onServiceSuccess or
     * onServiceFailed, matched against this instance.
     */
    public void getParentService(){
        manager = MSServiceManager.getInstance();
        getParentInfosService = new MSService();
        getParentInfosService.addParam("id", loginCredential);
        manager.runGetParentService(getParentInfosService, this);
    }

    /**
     * Sends a partial MSParent that holds only the id and the changed field. When offline, nothing
     * is sent and the view keeps the new value without a revert.
     */
    public void updateParentService(MSParent parent){
        if(isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            updateParentService = new MSService();
            updateParentService.addParam("id", loginCredential);
            manager.runUpdateParentService(updateParentService, this, parent);
        }
    }

    @Override
    public void onServiceStarted(MSService service) {
        // Only the load shows the loading indicator; updates run without one.
        if(service == getParentInfosService)
            beginLoading();
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data,
                                 Response response) {
        // For the load, the first parent in the list is used and any others are ignored. A null or
        // empty list leaves the screen empty and attaches no listeners.
        if(service == getParentInfosService) {
            finishLoading();

            final List<MSParent> parents = (List<MSParent>)(List<?>) data;
            if (parents != null && parents.size() != 0) {
                MSParent parent = parents.get(0);

                // The server's login id, when present, is stored under loginCredential in the
                // shared prefs. The loginCredential field keeps the value read in onCreate.
                SharedPreferences.Editor editor = getSharedPrefs().edit();
                //storing the login credential
                if(parent.getLoginId() != null)
                    editor.putString("loginCredential", parent.getLoginId());
                editor.commit();

                fillParentInfo(parent);

                final List<MSStudent> students = parent.getStudents();

                ListView children_list = (ListView) findViewById(R.id.children_list);
                // The list is sized to show every row without scrolling, at 80 dp per child
                // converted to pixels. For example, 3 children at density 2.0 give 3*80*2 = 480
                // px.
                float scale = getResources().getDisplayMetrics().density;
                int dpHeightInPx = (int)(students.size()*80*scale); // 10*8
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpHeightInPx);
                params.addRule(RelativeLayout.BELOW, R.id.children_header);
                children_list.setLayoutParams(params);

                adapter = new ParentProfileAdapter(activity, context, students);
                children_list.setAdapter(adapter);

                // All four listeners follow the same pattern. On gaining focus, a non-empty text
                // is saved as the old value. On losing focus, a non-empty text that differs from
                // it is sent as a one-field update, and lastChange names the field for a possible
                // revert. A field cleared to empty sends nothing.
                nameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // An empty field at focus gain keeps the earlier old value. For example,
                        // with old "Ana", clearing the field and typing "Ana" again sends nothing.
                        if (hasFocus && !nameTxt.getText().toString().isEmpty()) {
                            oldName = nameTxt.getText().toString();
                        }
                        if (!hasFocus) {
                            if (!nameTxt.getText().toString().isEmpty()) {
                                newName = nameTxt.getText().toString();
                                if (!newName.equals(oldName) && newName != null) {
                                    MSParent parent = new MSParent();
                                    parent.setId(loginCredential);
                                    parent.setFirst_name(newName);

                                    lastChange = "name";

                                    updateParentService(parent);
                                }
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
                        if (!hasFocus) {
                            if (!surnameTxt.getText().toString().isEmpty()) {
                                newSurname = surnameTxt.getText().toString();
                                if (!newSurname.equals(oldSurname) && newSurname != null) {
                                    MSParent parent = new MSParent();
                                    parent.setId(loginCredential);
                                    parent.setLast_name(newSurname);

                                    lastChange = "surname";

                                    updateParentService(parent);
                                }
                            }
                        }
                    }
                });
                nicknameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !nicknameTxt.getText().toString().isEmpty()) {
                            oldNickname = nicknameTxt.getText().toString();
                        }
                        if (!hasFocus) {
                            if (!nicknameTxt.getText().toString().isEmpty()) {
                                newNickname = nicknameTxt.getText().toString();
                                if (!newNickname.equals(oldNickname) && newNickname != null) {
                                    MSParent parent = new MSParent();
                                    parent.setId(loginCredential);
                                    parent.setPseudo(newNickname);

                                    lastChange = "nickname";

                                    updateParentService(parent);
                                }
                            }
                        }
                    }
                });
                emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !emailTxt.getText().toString().isEmpty()) {
                            oldEmail = emailTxt.getText().toString();
                        }
                        if (!hasFocus) {
                            if (!emailTxt.getText().toString().isEmpty()) {
                                newEmail = emailTxt.getText().toString();
                                if (!newEmail.equals(oldEmail) && newEmail != null) {
                                    MSParent parent = new MSParent();
                                    parent.setId(loginCredential);
                                    parent.setEmail(newEmail);

                                    lastChange = "email";

                                    updateParentService(parent);
                                }
                            }
                        }
                    }
                });

            }
        } else if (service == updateParentService && lastChange.equals("sex")) {
            // A successful sex update makes the chosen sex the stored one. Text fields need no
            // such step, because their old value is taken again on the next focus gain.
            oldSex = newSex;
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // A load failure with a readable 400 body shows the server's message. On OK, it sets
        // firstOpenParent, opens FirstActivity and finishes this screen. Other load failures show
        // nothing.
        if(service == getParentInfosService) {
            finishLoading();

            // RestError.of gives null when the error has no readable body, for example on a
            // network failure. In that case no dialog is shown.
            RestError body = RestError.of(error);

            if(body != null && body.code == 400) {
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = getSharedPrefs().edit();
                        editor.putBoolean("firstOpenParent", true);
                        editor.commit();
                        Intent intent = new Intent(context, FirstActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, body.error_str, ok, Constants.ERROR_DIALOG);
            }
        } else {
            // Any failure that is not the load, including a failed update, shows the Retrofit
            // error message in a dialog with no action.
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, error.getMessage(), ok, Constants.ERROR_DIALOG);
        }

        // After a failed update, the field named by lastChange gets its old value back. For sex,
        // the button of the old choice is clicked; if no sex was stored, nothing is restored.
        if (service == updateParentService) {
            String change = lastChange;

            switch (change) {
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
                    if (Constants.SEX_MALE.equals(oldSex)) {
                        maleBtn.performClick();
                    } else if (Constants.SEX_FEMALE.equals(oldSex)) {
                        femaleBtn.performClick();
                    }
                    break;
                case "email":
                    emailTxt.setText(oldEmail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null fields from the server keep both the view and the stored old value unchanged. Sex only
     * accepts SEX_MALE or SEX_FEMALE.
     */
    public void fillParentInfo(MSParent parent){
        if(parent.getFirst_name() != null) {
            nameTxt.setText(parent.getFirst_name());
            oldName = parent.getFirst_name();
        }
        if(parent.getLast_name() != null){
            surnameTxt.setText(parent.getLast_name());
            oldSurname = parent.getLast_name();
        }
        if(parent.getPseudo() != null){
            nicknameTxt.setText(parent.getPseudo());
            oldNickname = parent.getPseudo();
        }
        // oldSex is set before the click. If the click reaches selectSex, it finds newSex equal to
        // oldSex and sends no update.
        if (parent.getSex() != null && parent.getSex().equals(Constants.SEX_MALE)) {
            oldSex = Constants.SEX_MALE;
            maleBtn.performClick();
        } else if (parent.getSex() != null && parent.getSex().equals(Constants.SEX_FEMALE)) {
            oldSex = Constants.SEX_FEMALE;
            femaleBtn.performClick();
        }
        if(parent.getEmail() != null){
            emailTxt.setText(parent.getEmail());
            oldEmail = parent.getEmail();
        }
    }

    /**
     * Click handler for the male and female buttons. SEX_MALE means male and SEX_FEMALE means
     * female, and a request is sent only when the choice differs from the stored one.
     */
    public void selectSex(View v) {
        // Any other view id leaves newSex at its earlier value.
        switch (v.getId()) {
            case R.id.maleBtn:
                newSex = Constants.SEX_MALE;
                break;
            case R.id.femaleBtn:
                newSex = Constants.SEX_FEMALE;
                break;
        }

        // For example, with oldSex SEX_MALE, tapping female sends a sex-only update and sets
        // lastChange to sex. Tapping the stored choice sends nothing.
        if(!newSex.equals(oldSex) && newSex != null){
            MSParent parent = new MSParent();
            parent.setId(loginCredential);
            parent.setSex(newSex);

            lastChange = "sex";

            updateParentService(parent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both values are read from default shared preferences. The adapter writes position when a
        // child image is tapped.
        int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("position", 0);
        String clickedSource = PreferenceManager.getDefaultSharedPreferences(this).getString("source", null);

        ListView listview = (ListView) findViewById(R.id.children_list);
        // the list may have no row at this position (e.g. no children)
        View child = listview.getChildAt(position);
        ImageView image = child == null ? null : (ImageView) child.findViewById(R.id.studentImg);
        // Child pictures are stored per row index, so row 2 uses picturePath_2, which the adapter
        // reads back in getView.
        String imageKey = "picturePath_" + position;

        // A source of parentImg overrides the row, so the parent's picture key and view are used
        // instead.
        if(clickedSource != null && clickedSource.equals("parentImg")) {
            imageKey = "parentPicturePath";
            image = (ImageView)findViewById(R.id.parentImg);
        }
        changeProfileImage(requestCode, resultCode, data, image, imageKey);
    }

    /**
     * Clearing focus first lets a field still being edited send its update before the screen
     * closes.
     */
    public void back(View v) {
        clearFocuses();
        finish();
    }
}
