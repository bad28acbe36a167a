/*
 * Collects a phone number for SMS registration and asks for confirmation before sending it.
 * onCreate styles the layout, lets the subclass fill the explanatory text through setMessage,
 * reads teacherOrParent from the intent and preselects the country picker from the current mobile
 * network. sendSms, a View click handler, joins the picker's dialing code with the typed digits,
 * shows the result in a two-button dialog and only on OK creates a fresh serviceRegistration and
 * passes the number, stripped of whitespace, to the subclass's runService. onServiceSuccess reacts
 * only to that service instance and hands the data, a SharedPreferences editor and an intent
 * carrying teacherOrParent and phoneNbr to the subclass.
 */
package pellezo.schoolms.ui.common.registrationActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

import com.hbb20.CountryCodePicker;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SMSRegistrationActivity extends BaseActivity {
    /**
     * Refers to this activity; it is passed to isInternetAvailable.
     */
    Context context = this;
    /**
     * Overwritten on each sendSms with a typed number; the dialog callback and onServiceSuccess
     * read this field, so they see the most recently built number.
     */
    String phoneNbr;
    String teacherOrParent;
    protected MSServiceManager manager;
    /**
     * Recreated on each confirmed send, so replies tied to an earlier instance fail the identity
     * check in onServiceSuccess.
     */
    protected MSService serviceRegistration;
    /**
     * Assigned by the subclass; it is the target of the Intent built on success.
     */
    protected Class nextClassActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_registration_activity);
        LinearLayout sms_registration_layout = (LinearLayout)findViewById(R.id.sms_registration_layout);
        setAllTextsStyle(sms_registration_layout, "fonts/Montserrat-Light.otf");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("School MS By Pellezo");
        TextView registrationTv = (TextView) findViewById(R.id.registrationTv);
        // The subclass supplies the explanatory text for this screen.
        setMessage(registrationTv);


        Intent intent = getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");



        Button envoyerBtn = (Button)findViewById(R.id.envoyerBtn);
        setDrawableBackground(envoyerBtn, R.color.orange, R.color.orange, 5);
        buttonEffect(envoyerBtn);

        // Touching the layout closes the keyboard; returning false leaves the event unconsumed.
        findViewById(R.id.sms_registration_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });



        // Preselect the country of the current mobile network
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso gives the network's two-letter ISO country code in lowercase, for
        // example "fr", which the picker accepts as a name code.
        String countryCodeValue = tm.getNetworkCountryIso();
        CountryCodePicker countryCodePicker = (CountryCodePicker)findViewById(R.id.ccp);
        countryCodePicker.setDefaultCountryUsingNameCode(countryCodeValue);
        // setDefaultCountryUsingNameCode only records the default; resetToDefaultCountry makes it
        // the visible selection.
        countryCodePicker.resetToDefaultCountry();


    }

    public void sendSms(View v){


        hideKeyboard();



            // Without network nothing further happens in this method; the field is not read.
            if (isInternetAvailable(context)){

                EditText nbrEt = (EditText)findViewById(R.id.registrationEt);
                CountryCodePicker countryCodePicker = (CountryCodePicker)findViewById(R.id.ccp);

                String nbr = nbrEt.getText().toString();

                if (!TextUtils.isEmpty(nbr)) {
                    // The number uses the international "00" prefix, for example "00" + "33" +
                    // "612345678" gives "0033612345678". A leading trunk zero in the typed digits
                    // is dropped.
                    phoneNbr = "00" + countryCodePicker.getSelectedCountryCode() + nbr.trim().replaceFirst("^0", "");

                    // Only the OK action starts the request, so no service is created until the
                    // user confirms.
                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {
                            runServices(phoneNbr);

                        }
                    };
                    String msg = getResources().getString(R.string.sendMsgToNbr) + "\n" + phoneNbr;
                    View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                    // The OK button's label is changed after inflating and before the dialog is
                    // shown.
                    Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
                    okBtn.setText(getResources().getString(R.string.sendMeSMS));
                    showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                }else{
                    // An empty field ends in an error dialog whose OK action does nothing.
                    Runnable ok = new Runnable() {
                        @Override
                        public void run() {

                        }


                    };
                    String msg = getResources().getString(R.string.registerText13);
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
                }
            }


    }

    /**
     * Whitespace is removed before delegating, so "0033 612 345 678" becomes "0033612345678".
     */
    private void runServices(String number) {
        manager = MSServiceManager.getInstance();
        serviceRegistration = new MSService();
        runService(number.replaceAll("\\s+", ""));
    }

    /**
     * The subclass issues the request; onServiceSuccess only recognises a reply whose service is
     * serviceRegistration.
     */
    public abstract void runService(String phoneNbr);

@Override
public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
    finishLoading();
        // Identity comparison: results from any other MSService are ignored here.
        if (service == serviceRegistration) {
        Intent intent = new Intent(SMSRegistrationActivity.this, nextClassActivity);
        intent.putExtra("teacherOrParent", teacherOrParent);
        // Sent under the same extra name that RegistrationActivity reads in onCreate.
        intent.putExtra("phoneNbr", phoneNbr);
        SharedPreferences.Editor editor = getSharedPrefs().edit();

        // The subclass decides what to store and whether to start the intent; neither happens in
        // this method.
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

    /**
     * Going back simply finishes this screen; nothing here blocks it.
     */
    @Override
    public void back(View v){
        finish();

    }

    /**
     * Called once from onCreate with the layout's registrationTv view.
     */
    public abstract void setMessage(TextView registrationTv);

}
