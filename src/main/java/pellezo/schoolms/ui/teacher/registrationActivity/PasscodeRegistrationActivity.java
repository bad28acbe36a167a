/*
 * Lets a teacher set a four-field passcode or enter it again, with the value kept in shared
 * preferences under "passcode". The "passFound" extra picks the mode: set mode shows skip and
 * confirm, entry mode shows only enter. Each field moves focus to the next one once it holds a
 * character. savePasscode stores the joined fields and opens the teacher home screen.
 * enterPasscode compares them with the stored value and then opens home or just closes this
 * screen, depending on "noResumed".
 */
package pellezo.schoolms.ui.teacher.registrationActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;

public class PasscodeRegistrationActivity extends BaseActivity {


    /**
     * True when a passcode already exists; it switches the screen to entry mode.
     */
    Boolean passFound = false;
    /**
     * Used only in entry mode: true opens the home screen after a correct code, false just closes
     * this screen and returns to the activity below it.
     */
    Boolean noResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_registration_activity);

        ((TextView) findViewById(R.id.title)).setText(R.string.headerText22);

        Intent intent = getIntent();
        passFound = intent.getBooleanExtra("passFound", false);
        noResumed = intent.getBooleanExtra("noResumed", false);


        Button skipBtn = (Button) findViewById(R.id.skipBtn);
        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        Button enterBtn = (Button) findViewById(R.id.enterBtn);

        TextView txt = (TextView) findViewById(R.id.txt);

        // Set mode is the layout's default; entry mode hides skip and confirm and shows enter, so
        // only enterPasscode can be triggered.
        if(passFound){
            txt.setText(getResources().getString(R.string.introText9));
            skipBtn.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
            enterBtn.setVisibility(View.VISIBLE);
        }

        // Chains fields 1 to 2 to 3 to 4; the fourth has no successor, so focus stays there.
        setNextFocus(R.id.passcodeTxt1, R.id.passcodeTxt2);
        setNextFocus(R.id.passcodeTxt2, R.id.passcodeTxt3);
        setNextFocus(R.id.passcodeTxt3, R.id.passcodeTxt4);

        findViewById(R.id.passcode_layout).setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }


    /**
     * Moves focus from field id1 to field id2 once id1 holds exactly one character; clearing a
     * field does not move focus back.
     */
    private void setNextFocus(int id1, int id2){

        final EditText editText1 = (EditText) findViewById(id1);
        final EditText editText2 = (EditText) findViewById(id2);


        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Checks the whole field length, not the size of the change, so pasting "12"
                // (length 2) leaves focus where it is.
                if(editText1.getText().toString().length() == 1){
                    editText1.clearFocus();
                    editText2.requestFocus();
                    editText2.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Opens the home screen without storing any passcode; finish keeps Back from returning here.
     */
    public void skip(View v){
        Intent intent = new Intent(this, TeacherAccueilActivity.class);
        intent.putExtra("teacherOrParent", "teacher");
        startActivity(intent);
        finish();
    }

    public void savePasscode(View v){

        EditText code1 = (EditText) findViewById(R.id.passcodeTxt1);
        EditText code2 = (EditText) findViewById(R.id.passcodeTxt2);
        EditText code3 = (EditText) findViewById(R.id.passcodeTxt3);
        EditText code4 = (EditText) findViewById(R.id.passcodeTxt4);

        // Only emptiness is checked, so any field holding text passes; with "1", "2", "3", "4" the
        // stored passcode becomes "1234".
        if(code1.getText().toString().isEmpty() || code2.getText().toString().isEmpty() ||
                code3.getText().toString().isEmpty() || code4.getText().toString().isEmpty()){

            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };

            String msg = "Your passcode must be 4 digits";

            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        }else {

            String passcode = code1.getText().toString() + code2.getText().toString() +
                    code3.getText().toString() + code4.getText().toString();

            SharedPreferences.Editor editor = getSharedPrefs().edit();
            editor.putString("passcode", passcode);
            // commit writes synchronously, so the passcode is saved before the next screen starts.
            editor.commit();


            Intent intent = new Intent(this, TeacherAccueilActivity.class);
            intent.putExtra("teacherOrParent", "teacher");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Joins the four fields the same way savePasscode does, so a matching entry gives the same
     * string as the stored one.
     */
    public void enterPasscode(View v){

        EditText code1 = (EditText) findViewById(R.id.passcodeTxt1);
        EditText code2 = (EditText) findViewById(R.id.passcodeTxt2);
        EditText code3 = (EditText) findViewById(R.id.passcodeTxt3);
        EditText code4 = (EditText) findViewById(R.id.passcodeTxt4);

        if(code1.getText().toString().isEmpty() || code2.getText().toString().isEmpty() ||
                code3.getText().toString().isEmpty() || code4.getText().toString().isEmpty()){

            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };

            String msg = "Your passcode must be 4 digits";

            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        }else {

            String passcode = code1.getText().toString() + code2.getText().toString() +
                    code3.getText().toString() + code4.getText().toString();

            // Null when no passcode was ever saved; equals(null) is false, so every entry is then
            // rejected.
            String savedCode = getSharedPrefs().getString("passcode", null);

            if(passcode.equals(savedCode)){

                if(noResumed){
                    Intent intent = new Intent(this, TeacherAccueilActivity.class);
                    intent.putExtra("teacherOrParent", "teacher");
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }

            }else{
                // On a mismatch an error dialog is shown; the fields are not cleared and the
                // screen stays open for another try.
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                    }
                };

                String msg = "Your passcode is incorrect.. Please try again";

                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
            }
        }
    }
}
