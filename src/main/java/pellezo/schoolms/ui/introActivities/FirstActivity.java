/*
 * Shows the start screen and sends each role button to that role's registration or home screen,
 * unless a server-side lock is set. On creation, when a connection is available, it calls the
 * device-token routine and asks the server for an API status. That request carries the client
 * version and any stored teacher and parent login IDs. The reply reaches onServiceSuccess, which
 * sets the locked and update flags and may show the server's message and an update notice. The
 * role handlers read those flags together with shared preferences. Until a status reply arrives,
 * or if the request fails or is never sent, locked stays false and the buttons open screens
 * normally. The two slide methods chain translate animations on the intro text view.
 */
package pellezo.schoolms.ui.introActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSApiStatus;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.activitiesActivity.ActivitiesActivity;
import pellezo.schoolms.ui.director.AcceuilActivity.AdminAcceuilActivity;
import pellezo.schoolms.ui.director.registrationActivity.StaffSMSRegistrationActivity;
import pellezo.schoolms.ui.driver.acceuilActivity.DriverAcceuilActivity;
import pellezo.schoolms.ui.parent.accueilActivity.ParentAccueilActivity;
import pellezo.schoolms.ui.parent.registrationActivity.ParentSMSRegistrationActivity;
import pellezo.schoolms.ui.teacher.accueilActivity.TeacherAccueilActivity;
import pellezo.schoolms.ui.teacher.registrationActivity.PasscodeRegistrationActivity;
import pellezo.schoolms.ui.teacher.registrationActivity.TeacherSMSRegistrationActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirstActivity extends BaseActivity {


    /**
     * Holds the status request so onServiceSuccess can match its reply by reference; it stays null
     * when no connection was available at creation, and then no reply matches it.
     */
    MSService getApiStatusService;
    Context context = this;
    /**
     * The view that both slide methods animate and re-lay out; neither method looks it up itself,
     * so it must be set before either runs.
     */
    Button introTxt;
    /**
     * Set from the status reply; every role handler checks it and shows the locked dialog instead
     * of navigating. It starts false, so the app stays usable until a reply says otherwise.
     */
    boolean locked = false;
    /**
     * Set from the status reply; when true, the reply handler shows an update notice. Nothing else
     * here reads it.
     */
    boolean update = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_window);

        // Runs after setContentView because it finds the root layout by id and applies the font to
        // the texts under it.
        setAllTextsStyle((PercentRelativeLayout) findViewById(R.id.firstwin_layout), "fonts/Montserrat-Regular.otf");

        renderComponents();


        String clientVersion = Constants.VERSION;

        //if internet connection is available
        if (isInternetAvailable(context)) {

            //fetch the device token and send it to the server
            fetchDeviceTokenAsyncAndSendToServer();


            //get the submitted login credentials for teacher and parent
            String teacherloginID = getSharedPrefs().getString("loginCredentialTeacher", null);
            String parentloginID = getSharedPrefs().getString("loginCredential", null);

            // A missing credential is sent as "-1", so the status request always carries both
            // parameters; for example, a device with only a parent login sends teacherLoginID=-1
            // along with its stored parent ID.
            if (teacherloginID == null)
                teacherloginID = "-1";
            if (parentloginID == null)
                parentloginID = "-1";

            MSServiceManager serviceManager = MSServiceManager.getInstance();

            // Each request gets a fresh MSService, and the field keeps its reference so the reply
            // can be recognised.
            getApiStatusService = new MSService(0);

            getApiStatusService.addParam("clientVersion", clientVersion);
            getApiStatusService.addParam("teacherLoginID", teacherloginID);
            getApiStatusService.addParam("parentLoginID", parentloginID);
            // Runs asynchronously; the result comes back to this activity through onServiceSuccess
            // or onServiceFailed.
            serviceManager.runGetApiStatus(getApiStatusService, this);

        }


        Log.d("currentapiVersion", Integer.toString(Build.VERSION.SDK_INT));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // convert the screen size from pixels to dp
        float dp_w = metrics.widthPixels * metrics.DENSITY_DEFAULT / metrics.xdpi;
        // DENSITY_DEFAULT is 160, so dp = pixels × 160 / dpi; for example, a 1080-pixel width at
        // 480 xdpi gives 1080 × 160 / 480 = 360 dp. The pixel product is an int, and dividing by
        // the float dpi makes the result a float.
        float dp_h = metrics.heightPixels * metrics.DENSITY_DEFAULT / metrics.ydpi;
        // Each value is cut to an int and then printed through Float.toString, so 360 dp logs as
        // "360.0dp"; this block only logs and changes nothing on screen.
        Log.d("Screen resolution in dp", Float.toString((int) dp_w) + "dp x " + Float.toString((int) dp_h) + "dp");


    }


    /**
     * Sets the title text, gives the five navigation views the shared press effect, and hides one
     * image view. The null check lets a layout without that image still load.
     */
    private void renderComponents() {

        ((TextView) findViewById(R.id.title)).setText("S.SMS By Acme Labs");


        //lets catch all three roles buttons
        Button imTeacherBtn = (Button) findViewById(R.id.imTeacherBtn);
        buttonEffect(imTeacherBtn);

        Button imParentBtn = (Button) findViewById(R.id.imParentBtn);
        buttonEffect(imParentBtn);

        Button imAdminBtn = (Button) findViewById(R.id.imDirectorBtn);
        buttonEffect(imAdminBtn);

        View introBtn = findViewById(R.id.introBtn);
        buttonEffect(introBtn);

        View activitiesBtn = findViewById(R.id.activitiesBtn);
        buttonEffect(activitiesBtn);

        ImageView euBtn = (ImageView) findViewById(R.id.eurogulftech);
        if (euBtn != null)
            euBtn.setVisibility(View.INVISIBLE);


    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //switch to ContactActivity when this button pressed
    public void openContact(View view) {
        Intent i = new Intent(this, ContactActivity.class);
        startActivity(i);

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //switch to parent registration or parent home
    public void openParentHome(View view) {

        // When offline, the tap does nothing and shows no message. firstOpenParent defaults to
        // true, so a device that never stored it goes to registration.
        if (isInternetAvailable(context)) {

            if (!locked) {
                boolean firstOpenParent = getSharedPrefs().getBoolean("firstOpenParent", true);
                Intent i;
                //first time using the application
                if (firstOpenParent) {
                    i = new Intent(this, ParentSMSRegistrationActivity.class);
                }
                //not using app for the first time (registration done)
                else {
                    i = new Intent(this, ParentAccueilActivity.class);

                }
                // Both targets get the same role extra.
                i.putExtra("teacherOrParent", "parent");
                startActivity(i);
            }
            //the application is locked from the server side
            else {
                displayLockedMsg();

            }

        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //switch to teacher registration, teacher home or driver home
    public void openTeacherHome(View view) {
        // Teacher and driver share the firstOpenTeacher flag; while it is unset, the user goes to
        // teacher registration whatever the driver flag says. When offline, the tap is ignored.
        if (isInternetAvailable(context)) {
            if (!locked) {
                boolean firstOpenTeacher = getSharedPrefs().getBoolean("firstOpenTeacher", true);
                Boolean driver = getSharedPrefs().getBoolean("driver", false);
                Intent i;
                //user using the application for the first time?
                if (firstOpenTeacher) {
                    i = new Intent(this, TeacherSMSRegistrationActivity.class);
                    i.putExtra("teacherOrParent", "teacher");
                    startActivity(i);
                }
                //if not user is a teacher
                else if (!firstOpenTeacher && !driver) {
                    i = new Intent(this, TeacherAccueilActivity.class);
                    // a stored passcode is checked first; with no screen behind, it opens the home
                    if (getSharedPrefs().getString("passcode", null) != null) {
                        // The passcode screen replaces the home target and gets both flags as true
                        // along with the role extra; without a stored passcode, the teacher home
                        // opens directly.
                        i = new Intent(this, PasscodeRegistrationActivity.class);
                        i.putExtra("passFound", true);
                        i.putExtra("noResumed", true);
                    }
                    i.putExtra("teacherOrParent", "teacher");
                    startActivity(i);
                }
                //if driver start driver app = display driver home screen
                else if (!firstOpenTeacher && driver) {
                    // The !firstOpenTeacher tests in these branches follow from the first if, so
                    // one tap opens exactly one of the three targets.
                    i = new Intent(this, DriverAcceuilActivity.class);
                    i.putExtra("teacherOrParent", "teacher");
                    startActivity(i);
                }
            }
            //the application is locked from the server side
            else {
                displayLockedMsg();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //switch to staff registration or admin home

    public void openDirectorHome(View view) {


        // The director button reads the same firstOpenTeacher flag as the teacher button, so one
        // stored value decides whether both of them lead to registration. When offline, the tap is
        // ignored.
        if (isInternetAvailable(context)) {

            if (!locked) {
                boolean firstOpenTeacher = getSharedPrefs().getBoolean("firstOpenTeacher", true);
                // Admin rights are a stored string compared with "1"; any other value, including
                // the "0" default, falls through to the refusal dialog.
                String admin = getSharedPrefs().getString("admin", "0");

                //user using the application for the first time?
                if (firstOpenTeacher) {
                    Intent i = new Intent(this, StaffSMSRegistrationActivity.class);
                    i.putExtra("teacherOrParent", "admin");
                    startActivity(i);
                }
                //if user is admin, he can login
                else if (admin.equals("1")) {
                    Intent i = new Intent(this, AdminAcceuilActivity.class);
                    i.putExtra("teacherOrParent", "admin");
                    startActivity(i);
                }
                //if he's neither admin nor first timer tell him he's not allowed to login
                else {
                    // The OK action is empty: the dialog only informs, and the user stays on this
                    // screen.
                    Runnable okEvent = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    String msg = getResources().getString(R.string.introText7);

                    View main = getLayoutInflater()
                            .inflate(R.layout.one_button_dialog, null);

                    showOneBtnDialog(main, msg, okEvent, Constants.INFO_DIALOG);
                }

            }

            //not able to login if app is locked
            else {
                displayLockedMsg();
            }

        }

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //switch to intro activity when clicked
    public void openIntro(View view) {
        Intent i = new Intent(this, IntroActivity.class);

        startActivity(i);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //switch to activities activity when clicked
    public void openActivities(View view) {
        Intent i = new Intent(this, ActivitiesActivity.class);
        startActivity(i);
    }


    /**
     * Only the first item of the status list is used; a null or empty list leaves locked and
     * update unchanged. The double cast through Object reinterprets the generic list as status
     * objects.
     */
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // Ends the loading state for every reply, including replies from other services.
        finishLoading();


        if (service == getApiStatusService) {
            List<MSApiStatus> apiStatusList = (List<MSApiStatus>) (Object) data;
            if (apiStatusList != null && apiStatusList.size() != 0) {
                MSApiStatus apiStatus = apiStatusList.get(0);
                locked = apiStatus.getLocked();
                update = apiStatus.getUpdate();
                TextView versionTxt = (TextView) findViewById(R.id.versionTxt);
                // The footer combines the server's current API version with fixed app text.
                versionTxt.setText("Powered by Acme Labs. API " + apiStatus.getCurrentVersion() + " App v6.7.7 (PROD)");
                // A non-empty server message opens a dialog, and the update notice below may open
                // a second one, so one reply can show both.
                if (!apiStatus.getMessage().isEmpty()) {
                    Runnable okEvent = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    String msg = apiStatus.getMessage();

                    View main = getLayoutInflater()
                            .inflate(R.layout.one_button_dialog, null);

                    showOneBtnDialog(main, msg, okEvent, Constants.INFO_DIALOG);
                }

                if (update) {
                    Runnable okEvent = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    String msg = getResources().getString(R.string.introText25);

                    View main = getLayoutInflater()
                            .inflate(R.layout.one_button_dialog, null);

                    showOneBtnDialog(main, msg, okEvent, Constants.INFO_DIALOG);
                }

            }
        }
    }

    /**
     * A failed status call only ends loading; locked and update keep their defaults, so the app
     * stays unlocked.
     */
    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        finishLoading();
    }

    /**
     * Used by all three role handlers; the text is fixed rather than a string resource, and OK
     * only closes the dialog.
     */
    private void displayLockedMsg() {
        Runnable okEvent = new Runnable() {
            @Override
            public void run() {
            }
        };

        String msg = "Application is locked";

        View main = getLayoutInflater()
                .inflate(R.layout.one_button_dialog, null);

        showOneBtnDialog(main, msg, okEvent, Constants.INFO_DIALOG);
    }


    //switch to website activity when clicked
    public void openWebsite(View view) {
        Intent i = new Intent(this, WebsiteActivity.class);
        // Passes the configured school site under the "website" key for WebsiteActivity to read.
        i.putExtra("website", Constants.SCHOOL_WEBSITE);

        startActivity(i);
    }


    //switch to pdfs activity when clicked
    public void openPdfs(View view) {
        Intent i = new Intent(this, PdfsActivity.class);

        startActivity(i);
    }


    /**
     * Moves the intro text up by five times its own height over one second, starting 20 seconds
     * after the call. fillAfter keeps the text at the end position until the listener replaces the
     * animation with real layout params.
     */
    public void slideToAbove() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f);
        slide.setDuration(1000);
        slide.setStartOffset(20000);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        introTxt.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // OK so the animation is done, let's get rid of it
                introTxt.clearAnimation();
                // clearAnimation drops the fillAfter transform, so without new params the view
                // would jump back to its layout position. The params reuse the current width and
                // height and pin the view with a -200 top margin.
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(introTxt.getWidth(), introTxt.getHeight());

                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // Margins are raw pixels, not dp, so the final position varies with screen
                // density.
                lp.setMargins(15, -200, 15, 15);

                introTxt.setLayoutParams(lp);
            }

        });
    }

    /**
     * Moves the text down by 1.2 times its own height after a 7-second delay and then chains
     * slideToAbove. One call plays both steps: the move down ends near 8 s, and the move up runs
     * from about 28 s to 29 s.
     */
    public void slideToDown() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f);
        slide.setDuration(1000);
        slide.setStartOffset(7000);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        introTxt.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // OK so the animation is done, let's get rid of it
                introTxt.clearAnimation();
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(introTxt.getWidth(), introTxt.getHeight());

                // A TranslateAnimation moves only the drawing, not the translationY property, so
                // this top margin is 15 pixels plus any translationY set elsewhere, or 15 if none
                // was set.
                lp.setMargins(15, (int) introTxt.getTranslationY() + 15, 15, 15);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                introTxt.setLayoutParams(lp);


                // Starting the next animation from the end callback makes the two run one after
                // the other instead of together.
                slideToAbove();
            }

        });
    }


}
