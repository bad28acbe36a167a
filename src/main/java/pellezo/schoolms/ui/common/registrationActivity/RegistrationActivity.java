/*
 * Runs a screen where the user enters a code for a phone number. onCreate reads the
 * teacherOrParent and phoneNbr extras from the launching intent, styles the layout and starts a
 * countdown that shows the seconds left. registerParent, a View click handler, checks that a code
 * was typed and, when the network is reachable, creates a fresh serviceRegistration and hands the
 * phone number, stripped of whitespace, and the code to the subclass's runService.
 * onServiceSuccess reacts only to that serviceRegistration instance and passes the data, a
 * SharedPreferences editor and an intent for nextClassActivity to the subclass.
 */
package pellezo.schoolms.ui.common.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.backArrow;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class RegistrationActivity extends BaseActivity {
    /**
     * Refers to this activity; it is the Context passed to isInternetAvailable.
     */
    Context context = this;
    /**
     * Taken from the intent's phoneNbr extra; getStringExtra gives null when the caller did not
     * put that extra.
     */
    String phoneNbr;
    String teacherOrParent;
    protected MSServiceManager manager;
    /**
     * Replaced by a new MSService on every submission, so onServiceSuccess ignores any reply tied
     * to an earlier instance.
     */
    protected MSService serviceRegistration;
    /**
     * Set by the subclass; it is the target of the Intent built on success.
     */
    protected Class nextClassActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("School MS By Pellezo");
        final TextView textBack = (TextView) findViewById(R.id.back);
        final backArrow backArrow1 = (backArrow) findViewById(R.id.imageView);
        textBack.setEnabled(false);
        backArrow1.setEnabled(false);
        final TextView counterTxt = (TextView) findViewById(R.id.counterTxt);


        LinearLayout sms_registration_layout = (LinearLayout) findViewById(R.id.registration_layout);
        setAllTextsStyle(sms_registration_layout, "fonts/Montserrat-Light.otf");

        Intent intent = getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        phoneNbr = intent.getStringExtra("phoneNbr");

        Button envoyerBtn = (Button) findViewById(R.id.envoyerBtn);
        setDrawableBackground(envoyerBtn, R.color.orange, R.color.orange, 5);

        buttonEffect(envoyerBtn);

        // Touching the layout closes the keyboard; returning false leaves the event unconsumed, so
        // the layout's normal touch handling still runs.
        findViewById(R.id.registration_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // Back navigation stays disabled until the two-minute countdown ends
        new CountDownTimer(1000 * 60 * 2, 1000) {

            public void onTick(long millisUntilFinished) {
                // Ticks arrive every 1000 ms over 120,000 ms; with 95,000 ms left, toSeconds gives
                // 95 and the text contains " 95 " between the two string resources.
                counterTxt.setText(getResources().getString(R.string.registerText9) + String.format(" %d ", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)) + getResources().getString(R.string.registerText10) + " " + getResources().getString(R.string.registerText11));

            }

            public void onFinish() {
                counterTxt.setText(getResources().getString(R.string.registerText8));
                textBack.setEnabled(true);
                backArrow1.setEnabled(true);

            }
        }.start();

    }

    public void registerParent(View v) {

        hideKeyboard();
        EditText codeEt = (EditText) findViewById(R.id.codeEt);
        String codeTxt = codeEt.getText().toString();


        // An empty field shows an error dialog instead; a typed code with no network goes no
        // further in this method.
        if (!TextUtils.isEmpty(codeTxt)) {

            String code = codeEt.getText().toString();

            if (isInternetAvailable(context)) {

                runServices(phoneNbr, code);

            }
        }

        else {
            // The dialog's OK action does nothing, so the dialog only informs.
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }


            };
            String msg = getResources().getString(R.string.registerText14);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        }
    }

    /**
     * All whitespace is removed before delegating, so "0033 612 345" becomes "0033612345".
     */
    private void runServices(String number, String code) {
        manager = MSServiceManager.getInstance();
        serviceRegistration = new MSService();
        runService(number.replaceAll("\\s+", ""), code);

    }

    /**
     * The subclass issues the request; onServiceSuccess only recognises a reply whose service is
     * serviceRegistration.
     */
    public abstract void runService(String phoneNbr, String code);


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        // Identity comparison: results from any other MSService are dropped here.
        if (service == serviceRegistration) {
            Intent intent = new Intent(RegistrationActivity.this, nextClassActivity);
            intent.putExtra("teacherOrParent", teacherOrParent);

            SharedPreferences.Editor editor = getSharedPrefs().edit();
            // The subclass decides what to write through the editor and whether to start the
            // intent; this method neither commits nor starts anything.
            onServiceSuccess(data, editor, intent);



        }

    }

    public abstract void onServiceSuccess(List<MSObject> data, SharedPreferences.Editor editor, Intent intent);

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // The loading state is ended before the base class handles the failure.
        finishLoading();
        super.onServiceFailed(service, error);
    }
}
