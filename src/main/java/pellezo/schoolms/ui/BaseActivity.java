/*
 * Provides a shared base for the app's activities: it registers the push token for whichever
 * parent or teacher login is stored, shows a spinner while other service calls run and an error
 * dialog when one fails, and builds styled one-, two- and three-button and text-input dialogs. It
 * also picks, resizes, saves and displays images, uploads photos, downloads and opens PDFs, opens
 * a file picker and draws line charts. Login credentials live in the private ActivityPREF
 * preferences, while picked image paths and the picker source go to the default shared
 * preferences. Storage actions first check the write permission and, if it is missing, only
 * request it; onRequestPermissionsResult resumes just the PDF download. Camera and gallery pickers
 * start with request codes 0 and 1, the same codes changeProfileImage and changeProfileImage1
 * branch on, so a subclass can pass its onActivityResult arguments straight to them.
 */
package pellezo.schoolms.ui;

import pellezo.schoolms.services.MSConfig;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pellezo.schoolms.R;
import pellezo.schoolms.UploadPhotoListener;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.UploadPhoto;
import pellezo.schoolms.model.agenda.MSAgenda;
import pellezo.schoolms.model.agenda.MSAgendaContent;
import pellezo.schoolms.model.agenda.MSAgendaModuleContents;
import pellezo.schoolms.model.agenda.MSAgendaType;
import pellezo.schoolms.model.device.MSDevice;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.utils.CircleShape;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Subclasses receive every service callback through this class because it is the MSServiceListener
 * passed to the service manager; an override of the three callbacks below replaces the spinner and
 * error-dialog handling unless it calls super.
 */
public abstract class BaseActivity extends AppCompatActivity implements MSServiceListener {
    /**
     * Holds the spinner created by beginLoading; it is replaced only once the previous one has
     * stopped showing, so finishLoading always targets the newest one.
     */
    ProgressDialog loading;
    int stopped;
    int resumed;
    /**
     * Typeface given to chart value labels in drawGraph; it is never assigned in this class, so
     * subclasses set it before drawing.
     */
    Typeface tf;
    /**
     * Name of the PDF last requested through openPdfFile, kept so that onRequestPermissionsResult
     * can start the same download after the user grants storage access.
     */
    String file;
    /**
     * The two token-saving services are kept as fields so the service callbacks can recognise them
     * by identity and skip the spinner and error dialog for these background calls.
     */
    private MSService saveParentTokenService;
    private MSService saveProfTokenService;
    /**
     * Single request code shared by every storage permission request in this class, including
     * those made on behalf of another activity passed in as a parameter.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write are asked for together, while the checks before each request only look
     * at the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onResume() {
        // super.onResume must run first, as the platform throws if an activity skips it.
        super.onResume();
        // Any failure to cancel is swallowed so that resuming the screen never crashes over
        // notifications.
        try {
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted each time any subclass screen comes to
            // the front, so opening the app removes pending push notices.
            nManager.cancelAll();
        } catch (Exception e) {
        }
    }

    /**
     * Token retrieval is asynchronous; nothing is sent until Firebase returns a token, and no
     * failure listener is attached, so a failed lookup simply sends nothing.
     */
    public void fetchDeviceTokenAsyncAndSendToServer() {
            // Passing this activity scopes the listener to it, so Play services drops the listener
            // when the activity stops and a late token is not delivered to a stopped screen.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken",newToken);
                    sendDeviceTokenForRegistredUsers(newToken);
                }
            });
    }

    /**
     * Sends the same token once for each stored role, so a device signed in as both parent and
     * teacher issues two calls, and with neither stored it sends nothing.
     */
    private void sendDeviceTokenForRegistredUsers(String token) {
        // New service objects are created on every call, replacing the fields; callbacks from an
        // earlier, still running call then no longer match by identity and are treated like
        // ordinary services.
        saveParentTokenService = new MSService();
        saveProfTokenService = new MSService();

        MSServiceManager manager = MSServiceManager.getInstance();
        // Reads the key loginCredentialParent, while getParentLoginCredential and
        // getLoginCredential read the parent credential from the key loginCredential.
        SharedPreferences pref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
        String loginCredentialParent = pref.getString("loginCredentialParent", null);
        String loginCredentialTeacher = pref.getString("loginCredentialTeacher", null);

        // Each role is sent only when its credential key is present, so a null preference means
        // that role is not signed in on this device.
        if(loginCredentialParent != null) {
            MSDevice device = new MSDevice(loginCredentialParent, token);
            manager.runSaveParentToken(saveParentTokenService, this, device);
        }
        if(loginCredentialTeacher != null) {
            MSDevice device = new MSDevice(loginCredentialTeacher, token);
            manager.runSaveProfToken(saveProfTokenService, this, device);
        }
    }

    //region Shared Preferences
    public SharedPreferences getSharedPrefs() {
        // Returns the private ActivityPREF store that holds both login credentials; every
        // credential getter below reads through it.
        return getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no parent has signed in, since null is the default passed to getString.
     */
    public String getParentLoginCredential() {
        return getSharedPrefs().getString("loginCredential", null);
    }

    /**
     * Returns null when no teacher has signed in.
     */
    public String getTeacherLoginCredential() {
        return getSharedPrefs().getString("loginCredentialTeacher", null);
    }

    /**
     * Chooses the credential from the intent extra teacherOrParent that started this screen, so
     * the value depends on how the caller launched the activity rather than on what is stored.
     */
    public String getLoginCredential() {
        String teacherOrParent = getIntent().getStringExtra("teacherOrParent");
        Log.d("teacherOrParent", String.valueOf(teacherOrParent));
        String loginCredential = null;
        // Admins share the teacher credential: an extra of "teacher" or "admin" reads
        // loginCredentialTeacher, "parent" reads loginCredential.
        if (teacherOrParent != null && (teacherOrParent.equals("teacher") || teacherOrParent.equals("admin"))) {
            loginCredential = getSharedPrefs().getString("loginCredentialTeacher", null);

        } else if (teacherOrParent != null && teacherOrParent.equals("parent")) {
            loginCredential = getSharedPrefs().getString("loginCredential", null);

        }
        // Returns null when the extra is missing, has any other value, or the matching credential
        // was never stored.
        return loginCredential;
    }
    //endregion

    //region Set Style
    public void setAllTextsStyle(ViewGroup viewGroup, String font){

        // A null group is ignored, so callers may pass the result of findViewById without checking
        // it.
        if (viewGroup != null) {

            // Walks the view tree depth first, recursing into every nested group, so styling the
            // dialog root also restyles text views inside nested layouts.
            final int N = (viewGroup).getChildCount();
            View child;
            for (int i = 0; i < N; i++) {
                child =viewGroup.getChildAt(i);

                // A group child is only recursed into and never styled itself, so text-bearing
                // subclasses of ViewGroup are skipped.
                if(child instanceof ViewGroup || child instanceof ListView){
                    setAllTextsStyle((ViewGroup) child, font);
                }
                else if (child instanceof TextView) {
                    // Each matching child loads the font file from assets again, so a large tree
                    // reads the asset once per text view; font is a path relative to the assets
                    // folder such as "fonts/Montserrat-Light.otf".
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
                    TextView txt = (TextView) child;
                    txt.setTypeface(typeFace);

                } else if (child instanceof Button) {
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
                    Button button = (Button) child;
                    button.setTypeface(typeFace);

                } else if (child instanceof EditText) {
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
                    EditText editText = (EditText) child;
                    editText.setTypeface(typeFace);

                } else if (child instanceof RadioButton) {
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
                    RadioButton radioButton = (RadioButton) child;
                    radioButton.setTypeface(typeFace);

                }

            }
        }
    }

    /**
     * Single-view counterpart of setAllTextsStyle; any view that is not one of the listed text
     * widgets is left unchanged.
     */
    public void  setTextStyle(View  view,    String font){
        if (view instanceof TextView) {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
            TextView txt = (TextView)  view;
            txt.setTypeface(typeFace);

        } else if (view instanceof Button) {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
            Button button = (Button) view;
            button.setTypeface(typeFace);

        } else if (view instanceof EditText) {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
            EditText editText = (EditText) view;
            editText.setTypeface(typeFace);

        } else if (view instanceof RadioButton) {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), font);
            RadioButton radioButton = (RadioButton) view;
            radioButton.setTypeface(typeFace);

        }
    }

    //endregion

    //region Loading
    @Override
    public void onServiceStarted(MSService service) {
        // Every service except the two token-saving ones shows the shared spinner when it starts.
        if(service != saveParentTokenService && service != saveProfTokenService) {
            beginLoading();
        }
    }

    /**
     * Hides the spinner for every non-token service; results are not examined here, so subclasses
     * override this method to use them.
     */
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> results, Response response) {
        if(service != saveParentTokenService && service != saveProfTokenService) {
            finishLoading();
        }
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // A finishing activity shows no dialog, since showing one for a closing window can fail,
        // and token-saving failures stay silent because the user never asked for them.
        if (this.isFinishing() || service == saveParentTokenService || service == saveProfTokenService) {
            return;
        }
        // The spinner is dismissed before the error dialog so both are never on screen together.
        finishLoading();
        // RestError.of turns the Retrofit failure into an error object when it can; when it
        // returns null, the dialog falls back to the exception message.
        RestError errorObj = RestError.of(error);
        if (errorObj != null) {

            // The OK action does nothing, so tapping OK only closes the dialog.
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };

            View dialogView1 = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView1, errorObj.error_str, ok, Constants.ERROR_DIALOG);

        } else {

            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };
            // Used when no structured error could be read, for example a network failure with no
            // response body; getMessage may be null, in which case the message line is empty.
            String msg = error.getMessage();
            View dialogView1 = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView1, msg, ok, Constants.ERROR_DIALOG);
        }
    }
    //endregion

    //region Dialogs
    protected void hideKeyboard() {
        // Only the focused view can close the soft keyboard, so nothing happens when no view has
        // focus.
        View view = this.getCurrentFocus();
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds a dialog around a caller-inflated view, which must contain a LinearLayout with id
     * dialog and views okBtn, dialog_title and dialog_msg, each backed by a GradientDrawable where
     * cast below; ok runs before the dialog closes.
     */
    public void showOneBtnDialog(View dialogView, String msg, final Runnable ok, int dialogType)
    {
        // Every exception is swallowed, so a layout without the expected ids or drawable types
        // shows no dialog and reports nothing.
        try{
        // Skipped while the activity is finishing, since showing a window for a closing activity
        // can throw.
        if (!isFinishing()) {

            // Named dialogBuilder but it is the built AlertDialog, captured by the click listener
            // so OK can dismiss it.
            final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
            dialogBuilder.setView(dialogView);

            LinearLayout dialog_layout = (LinearLayout) dialogView.findViewById(R.id.dialog);
            setAllTextsStyle(dialog_layout, "fonts/Montserrat-Light.otf");

            // These calls mutate the layout's own background drawable; since a freshly inflated
            // view is expected, the mutations do not carry over to other dialogs.
            GradientDrawable drawable = (GradientDrawable)dialog_layout.getBackground();
            drawable.setStroke( 1, ContextCompat.getColor(this, R.color.lightGray));
            drawable.setCornerRadius(25);
            drawable.setColor(ContextCompat.getColor(this, R.color.lightGray));


            Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
            setTextStyle(okBtn, "fonts/Montserrat-Bold.otf");
            // The press effect installs a touch listener; clicks are still delivered because that
            // listener returns false.
            buttonEffect(okBtn);
            GradientDrawable drawable2 = (GradientDrawable)okBtn.getBackground();
            drawable2.setCornerRadius(3);

            TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
            setTextStyle(dialog_title, "fonts/Montserrat-Regular.otf");
            // The type picks both the title text and the OK button colour; an unknown type leaves
            // the title and button as inflated.
            switch (dialogType){
                case Constants.ERROR_DIALOG:
                    dialog_title.setText(getResources().getString(R.string.error));
                    dialog_title.setTextColor(ContextCompat.getColor(this, R.color.red));
                    drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.red));
                    drawable2.setColor(ContextCompat.getColor(this, R.color.red));
                    break;
                case Constants.SUCCESS_DIALOG:
                    dialog_title.setText(getResources().getString(R.string.success));
                    dialog_title.setTextColor(ContextCompat.getColor(this, R.color.darkGreen));
                    drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.darkGreen));
                    drawable2.setColor(ContextCompat.getColor(this, R.color.darkGreen));
                    break;
                case Constants.INFO_DIALOG:
                    dialog_title.setText(getResources().getString(R.string.info));
                    dialog_title.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
                    drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.lightBlue));
                    drawable2.setColor(ContextCompat.getColor(this, R.color.lightBlue));
                    break;
                case Constants.WELCOME_DIALOG:
                    dialog_title.setText(getResources().getString(R.string.welcome));
                    dialog_title.setTextColor(ContextCompat.getColor(this, R.color.darkGold));
                    drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.darkGold));
                    drawable2.setColor(ContextCompat.getColor(this, R.color.darkGold));
                    break;
            }

            TextView dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
            setTextStyle(dialog_msg, "fonts/Montserrat-Light.otf");
            dialog_msg.setText(msg);
            // ok runs before dismiss, so the action still sees the dialog's views, for example to
            // read typed text.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok.run();
                    dialogBuilder.dismiss();
                }
            });

            dialogBuilder.show();
        }
        }catch (Exception e){

        }
    }

    /**
     * Same contract as showOneBtnDialog, but the root with id dialog must be a
     * PercentRelativeLayout and there is an extra cancelBtn; there is no try block or finishing
     * check, so a wrong layout or a finishing activity throws to the caller.
     */
    public void showTwoBtnsDialog(View dialogView, String msg, final Runnable ok, int dialogType)
    {

        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView);

        PercentRelativeLayout dialog_layout = (PercentRelativeLayout) dialogView.findViewById(R.id.dialog);
        setAllTextsStyle(dialog_layout, "fonts/Montserrat-Light.otf");

        GradientDrawable drawable = (GradientDrawable)dialog_layout.getBackground();
        drawable.setStroke( 1, ContextCompat.getColor(this, R.color.lightGray));
        drawable.setCornerRadius(25);
        drawable.setColor(ContextCompat.getColor(this, R.color.lightGray));


        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        setTextStyle(okBtn, "fonts/Montserrat-Bold.otf");
        buttonEffect(okBtn);
        GradientDrawable drawable2 = (GradientDrawable)okBtn.getBackground();
        drawable2.setCornerRadius(3);

        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        setTextStyle(dialog_title, "fonts/Montserrat-Regular.otf");
        // Handles error, success and info types only; WELCOME_DIALOG here leaves the title as
        // inflated.
        switch (dialogType){
            case Constants.ERROR_DIALOG:
                dialog_title.setText(getResources().getString(R.string.error));
                dialog_title.setTextColor(ContextCompat.getColor(this, R.color.red));
                drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.red));
                drawable2.setColor(ContextCompat.getColor(this, R.color.red));
                break;
            case Constants.SUCCESS_DIALOG:
                dialog_title.setText(getResources().getString(R.string.success));
                dialog_title.setTextColor(ContextCompat.getColor(this, R.color.darkGreen));
                drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.darkGreen));
                drawable2.setColor(ContextCompat.getColor(this, R.color.darkGreen));
                break;
            case Constants.INFO_DIALOG:
                dialog_title.setText(getResources().getString(R.string.info));
                dialog_title.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
                drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.lightBlue));
                drawable2.setColor(ContextCompat.getColor(this, R.color.lightBlue));
                break;
        }

        TextView dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        setTextStyle(dialog_msg, "fonts/Montserrat-Light.otf");
        dialog_msg.setText(msg);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.run();
                dialogBuilder.dismiss();
            }
        });

        // Cancel is always styled dark grey whatever the dialog type.
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        setTextStyle(cancelBtn, "fonts/Montserrat-Bold.otf");
        buttonEffect(cancelBtn);
        GradientDrawable drawable3 = (GradientDrawable)cancelBtn.getBackground();
        drawable3.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        drawable3.setCornerRadius(3);
        drawable3.setColor(ContextCompat.getColor(this, R.color.darkGray));

        // Cancel only closes the dialog and runs no caller action.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.show();

    }

    /**
     * Expects a RelativeLayout root with id dialog plus ok1Btn, ok2Btn, cancelBtn, dialog_title
     * and dialog_msg; ok1 and ok2 are the two alternative actions, each followed by dismiss.
     */
    public void showThreeBtnsDialog(View dialogView, String msg, final Runnable ok1, final Runnable ok2, int dialogType)
    {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView);

        RelativeLayout dialog_layout = (RelativeLayout) dialogView.findViewById(R.id.dialog);
        setAllTextsStyle(dialog_layout, "fonts/Montserrat-Light.otf");

        GradientDrawable drawable = (GradientDrawable)dialog_layout.getBackground();
        drawable.setStroke( 1, ContextCompat.getColor(this, R.color.lightGray));
        drawable.setCornerRadius(25);
        drawable.setColor(ContextCompat.getColor(this, R.color.lightGray));

        // The first action button is always green and the second always light blue, whatever
        // dialogType is given.
        Button ok1Btn = (Button) dialogView.findViewById(R.id.ok1Btn);
        setTextStyle(ok1Btn, "fonts/Montserrat-Bold.otf");
        buttonEffect(ok1Btn);
        GradientDrawable drawable2 = (GradientDrawable)ok1Btn.getBackground();
        drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.darkGreen));
        drawable2.setColor(ContextCompat.getColor(this, R.color.darkGreen));
        drawable2.setCornerRadius(3);

        Button ok2Btn = (Button) dialogView.findViewById(R.id.ok2Btn);
        setTextStyle(ok2Btn, "fonts/Montserrat-Bold.otf");
        buttonEffect(ok2Btn);
        GradientDrawable drawable3 = (GradientDrawable)ok2Btn.getBackground();
        drawable3.setStroke( 1, ContextCompat.getColor(this, R.color.lightBlue));
        drawable3.setColor(ContextCompat.getColor(this, R.color.lightBlue));
        drawable3.setCornerRadius(3);

        // Only the title's font is set; its text stays as inflated in the layout.
        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        setTextStyle(dialog_title, "fonts/Montserrat-Regular.otf");
        TextView dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        setTextStyle(dialog_msg, "fonts/Montserrat-Light.otf");
        dialog_msg.setText(msg);
        ok1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok1.run();
                dialogBuilder.dismiss();
            }
        });
        ok2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok2.run();
                dialogBuilder.dismiss();
            }
        });

        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        setTextStyle(cancelBtn, "fonts/Montserrat-Bold.otf");
        buttonEffect(cancelBtn);
        GradientDrawable drawable4 = (GradientDrawable)cancelBtn.getBackground();
        drawable4.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        drawable4.setCornerRadius(3);
        drawable4.setColor(ContextCompat.getColor(this, R.color.darkGray));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.show();
    }


    /**
     * Text-input dialog: msg becomes the title, the layout must also hold commentEdittext, and ok
     * receives no arguments, so a caller reads the typed comment from the same dialogView it
     * passed in.
     */
    public void showCustomDialog(View dialogView, String msg, final Runnable ok){
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView);

        PercentRelativeLayout dialog_layout = (PercentRelativeLayout) dialogView.findViewById(R.id.dialog);
        setAllTextsStyle(dialog_layout, "fonts/Montserrat-Light.otf");

        GradientDrawable drawable = (GradientDrawable)dialog_layout.getBackground();
        drawable.setStroke( 1, ContextCompat.getColor(this, R.color.lightGray));
        drawable.setCornerRadius(10);
        drawable.setColor(ContextCompat.getColor(this, R.color.lightGray));

        EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);

        GradientDrawable drawable2 = (GradientDrawable)commentEdittext.getBackground();
        drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        drawable2.setCornerRadius(10);
        drawable2.setColor(ContextCompat.getColor(this, R.color.white));

        // Fonts are not applied to the title or buttons here apart from the pass over the whole
        // layout above.
        dialog_title.setText(msg);

        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        buttonEffect(okBtn);
        GradientDrawable drawable3 = (GradientDrawable)okBtn.getBackground();
        drawable3.setStroke( 1, ContextCompat.getColor(this, R.color.darkGreen));
        drawable3.setCornerRadius(3);
        drawable3.setColor(ContextCompat.getColor(this, R.color.darkGreen));

        // The dialog closes right after ok runs, so any validation of the comment has to happen
        // inside ok.
        okBtn .setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                ok.run();
                dialogBuilder.dismiss();
            }
        });

        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        buttonEffect(cancelBtn);
        GradientDrawable drawable4 = (GradientDrawable)cancelBtn.getBackground();
        drawable4.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        drawable4.setCornerRadius(3);
        drawable4.setColor(ContextCompat.getColor(this, R.color.darkGray));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Like showCustomDialog but with a second input, titleEditText, above commentEdittext; both
     * fields are read by the caller from dialogView inside ok.
     */
    public void showMessageDialog(View dialogView, String msg, final Runnable ok){
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView);

       PercentRelativeLayout dialog_layout = (PercentRelativeLayout) dialogView.findViewById(R.id.dialog);
        setAllTextsStyle(dialog_layout, "fonts/Montserrat-Light.otf");

        GradientDrawable drawable = (GradientDrawable)dialog_layout.getBackground();
        drawable.setStroke( 1, ContextCompat.getColor(this, R.color.lightGray));
        drawable.setCornerRadius(10);
        drawable.setColor(ContextCompat.getColor(this, R.color.lightGray));

        // Both inputs get a white fill with a dark grey one-pixel border and rounded corners.
        EditText titleEditText = (EditText) dialogView.findViewById(R.id.titleEditText);
        GradientDrawable gradientDrawable = (GradientDrawable) titleEditText.getBackground();
        gradientDrawable.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.white));

        EditText commentEdittext = (EditText) dialogView.findViewById(R.id.commentEdittext);
        GradientDrawable drawable2 = (GradientDrawable)commentEdittext.getBackground();
        drawable2.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        drawable2.setCornerRadius(10);
        drawable2.setColor(ContextCompat.getColor(this, R.color.white));

        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        // msg is the dialog heading, not body text, because this layout has no dialog_msg view.
        dialog_title.setText(msg);

        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        buttonEffect(okBtn);
        GradientDrawable drawable3 = (GradientDrawable)okBtn.getBackground();
        drawable3.setStroke( 1, ContextCompat.getColor(this, R.color.darkGreen));
        drawable3.setCornerRadius(3);
        drawable3.setColor(ContextCompat.getColor(this, R.color.darkGreen));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.run();
                dialogBuilder.dismiss();
            }
        });

        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        buttonEffect(cancelBtn);
        GradientDrawable drawable4 = (GradientDrawable)cancelBtn.getBackground();
        drawable4.setStroke( 1, ContextCompat.getColor(this, R.color.darkGray));
        drawable4.setCornerRadius(3);
        drawable4.setColor(ContextCompat.getColor(this, R.color.darkGray));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.show();
    }

    //endregion

    //region Button Presss Effect
    public static void buttonEffect(View button){
        // Setting a touch listener replaces any touch listener the view already had.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new fade animation starts on every touch event, including each move, with the
                // animation's default duration.
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
                v.startAnimation(buttonClick);
                // Only press and release change the tint; other actions, such as a cancelled
                // touch, leave the filter as it is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // SRC_ATOP tints the background only where it already paints, keeping the
                        // rounded shape; invalidate forces a redraw.
                        v.getBackground().setColorFilter(0xe0f47521,PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false lets the view handle the event itself, so click listeners still
                // fire.
                return false;
            }
        });
    }
    //endregion Button Presss Effect

    //region Progress Dialog

    public void  beginLoading()
    {
        // A new spinner is created only when none exists or the last one is hidden, so overlapping
        // service calls share one spinner instead of stacking several.
        if (loading == null || !loading.isShowing()) {

            loading = new ProgressDialog(this);
            // Cancelable, so the back key hides the spinner without stopping the running request.
            loading.setCancelable(true);
            loading.setMessage("Loading.. Please wait");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.show();
        }
    }

    public void  finishLoading()
    {
        // Safe to call with no spinner ever shown, and a second call only dismisses an already
        // hidden dialog again.
        if (loading != null) {
            loading.dismiss();
        }
    }

    //endregion Progress Dialog

    //region choose and display image
    /* Choose and display photo*/
    public void changePhoto(Activity activity, final Context context, final String clickedSource) {

        // activity is used for the permission request and context for dialogs and launching, so
        // context must itself be an Activity or the casts below throw.
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without write permission the user is only asked for it; no picker opens, and after
        // granting the user has to choose again.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else {

            // Three options: camera, gallery and cancel, in that order.
            final CharSequence[] items = {context.getResources().getString(R.string.studentsText5), context.getResources().getString(R.string.studentsText6),
                    context.getResources().getString(R.string.studentsText7)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.studentsText4);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The tapped option is identified by comparing its label with the resource
                    // strings rather than by index.
                    if (items[item].equals(context.getResources().getString(R.string.studentsText5))) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The source is written synchronously with commit before launching, so the
                        // result handler can read which image slot started the pick; the same key
                        // is written for camera and gallery.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("source", clickedSource).commit();
                        ((Activity) context).startActivityForResult(intent, 0);

                    } else if (items[item].equals(context.getResources().getString(R.string.studentsText6))) {
                        // Request code 1 marks a gallery pick and 0 a camera shot;
                        // changeProfileImage and changeProfileImage1 branch on these same values.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        intent.setType("image/*");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("source", clickedSource).commit();
                        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select File"), 1);

                    } else if (items[item].equals(context.getResources().getString(R.string.studentsText7))) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
    }
    /**
     * Same camera, gallery and cancel choice as changePhoto, but without storing a source key, for
     * screens with only one image target.
     */
    public void changePhoto1(Activity activity, final Context context) {

        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.studentsText4);
            final CharSequence[] items = {context.getResources().getString(R.string.studentsText5), context.getResources().getString(R.string.studentsText6),
                    context.getResources().getString(R.string.studentsText7)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals(context.getResources().getString(R.string.studentsText5))) {
                        // Both branches start the same capture intent with request code 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ((Activity) context).startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ((Activity) context).startActivityForResult(intent, 0);
                        }

                    } else if (items[item].equals(context.getResources().getString(R.string.studentsText6))) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select File"), 1);

                    } else if (items[item].equals(context.getResources().getString(R.string.studentsText7))) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Goes straight to the gallery with request code 1, skipping the choice dialog.
     */
    public void changePhotoFromLibrary(Activity activity, final Context context) {

        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else{
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select File"), 1);

        }
    }


    /**
     * Starts one UploadPhoto task per non-null file, each posting the file with loginCredential as
     * the id parameter to MSConfig.BASE_URL plus upload/image/, and listener receiving each
     * upload's outcome.
     */
    public void uploadPhotos(final Context context, List<File> images, final String loginCredential, final UploadPhotoListener listener){
        // Without a network nothing is uploaded, and isInternetAvailable itself shows the error
        // dialog.
        if(isInternetAvailable(context)) {
            try {
                // One try covers the whole loop, so an exception on one image stops the remaining
                // images too; tasks already started keep running.
                for(int i=0; i<(images.size()); i++) {
                    Log.d("image", i+" - "+String.valueOf(images.get(i)));
                    // Null slots are skipped, so a list with unfilled positions from
                    // changeProfileImage1 can be passed as is.
                    if (images.get(i) != null) {
                        final HashMap<String, String> params = new HashMap<>(2);
                        params.put("id", loginCredential);
                        String filePath;
                        filePath = images.get(i).getPath();
                            Log.d("file", filePath);
                            // Integer division rounds down before comparing: 3,145,728 bytes gives
                            // 3 and is compressed, while 3,000,000 bytes gives 2 and is sent as
                            // is, so only files of at least 3 MiB are compressed.
                            if (images.get(i).length() / 1024 / 1024 > 2) {
                                Log.d("image", "bigger than 2 MB");
                                // Compression writes a new file, and only that copy's path is
                                // uploaded; the original is left unchanged.
                                File file = new Compressor(this).compressToFile(images.get(i));
                                filePath = file.getPath();
                                Log.d("file1", filePath);
                            }
                            // The params map is created fresh for each image, so tasks never share
                            // or alter one another's parameters.
                            final UploadPhoto uploadPhoto = new UploadPhoto(filePath, MSConfig.BASE_URL + "upload/image/", params, listener);
                            uploadPhoto.execute();
                    }
                }
            } catch (Exception e) {
                Log.d("Error in compress file", e.getMessage());
            }
        }
    }

    /**
     * Handles both picker results for a single profile image: stores the saved file path under
     * imageKey in the default preferences and shows a 200 by 200 circular copy in image, if given;
     * cancelled results change nothing.
     */
    protected void changeProfileImage(int requestCode, int resultCode, Intent data, ImageView image, String imageKey) {
        if (resultCode == RESULT_OK) {
            // Gallery result: the file path comes from the MediaStore DATA column of the returned
            // content URI, moving to the first row before reading.
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                String[] projection = { MediaStore.MediaColumns.DATA };
                CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);

                // CircleShape.decodeFile is given CircleShape's desiredWidth and desiredHeight
                // before the bitmap is resized to 200 by 200 below.
                Bitmap bt = CircleShape.decodeFile(new File(selectedImagePath), CircleShape.desiredWidth, CircleShape.desiredHeight);
                String state = Environment.getExternalStorageState();
                Bitmap b1 = getResizedBitmap(bt, 200, 200);
                // The extension is the text after the last dot, so "photo.PNG" gives "PNG", chosen
                // below case-insensitively.
                String[] filenameArray = selectedImagePath.split("\\.");
                String extension = filenameArray[filenameArray.length-1];
                Log.d("extension","changeProfileImage: "+extension);
                // JPEG is the default, so any extension other than png, such as webp, is written
                // as JPEG data while the new file keeps the original extension.
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
                    format = Bitmap.CompressFormat.JPEG;
                } else if (extension.equalsIgnoreCase("png")) {
                    format = Bitmap.CompressFormat.PNG;
                }
                // With external storage mounted, the resized 200 by 200 bitmap is written at
                // quality 60 to a new file named by the current time in milliseconds; otherwise
                // the original file's path is stored instead.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    b1.compress(format, 60, bytes);
                    File destination = new File(Environment.getExternalStorageDirectory(),
                            System.currentTimeMillis() + "." + extension);
                    // The path is committed before the file is written, so the preference is set
                    // even when the write below fails and only logs the error.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(imageKey, destination.getPath()).commit();
                    try {
                        destination.createNewFile();
                        FileOutputStream fo = new FileOutputStream(destination);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(imageKey, selectedImagePath).commit();
                }
                // Only the displayed copy is circular; the saved file stays square.
                CircleShape cs = new CircleShape();
                Bitmap b = cs.getCircleBitmap(b1);
                if (image != null)
                    image.setImageBitmap(b);
            } else if (requestCode == 0) {
                // Camera result: only the small bitmap in the data extra is used, as no output
                // file was given to the capture intent.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The full thumbnail is compressed to bytes before resizing, so the saved file
                // keeps the thumbnail's size while only the on-screen copy is 200 by 200.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
                Bitmap b1 = getResizedBitmap(thumbnail, 200, 200);
                File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(imageKey, destination.getPath()).commit();
                try {
                    destination.createNewFile();
                    FileOutputStream fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CircleShape cs = new CircleShape();
                Bitmap b = cs.getCircleBitmap(b1);
                if (image != null)
                    image.setImageBitmap(b);
            }
        }
    }

    /**
     * Multi-image variant: instead of writing a preference it places the picked File into images
     * at imageIndex, so images must already hold that index or set throws, and it shows a square
     * 200 by 200 preview stretched to fit.
     */
    protected void changeProfileImage1(int requestCode, int resultCode, Intent data, ImageView image,List<File> images, int imageIndex) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                    Uri selectedImageUri = data.getData();
                    String[] projection = {MediaStore.MediaColumns.DATA};
                    CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null, null);
                    Cursor cursor = cursorLoader.loadInBackground();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    cursor.moveToFirst();
                    String selectedImagePath = cursor.getString(column_index);
                String[] filenameArray = selectedImagePath.split("\\.");
                File imageFile = new File(selectedImagePath);
                // The original gallery file is referenced directly; nothing is copied or
                // compressed here, which is left to uploadPhotos.
                images.set(imageIndex,imageFile);
                Log.d("images","changeProfileImage1: "+images.toString());
                // A first decode with inJustDecodeBounds reads only the dimensions, so no pixels
                // are loaded while the sample size is chosen.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // read only the image size to pick the sample size
                BitmapFactory.decodeFile(selectedImagePath, options);
                // Doubles the sample size while halving both sides would still leave them at least
                // 200: for 1600 by 1200, scale goes 1, 2, 4 and stops because 1200 / 4 / 2 = 150
                // is below 200, so the bitmap is decoded at 400 by 300.
                int scale = 1;
                while (true) {
                    if (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
                        scale *= 2;
                    } else {
                        break;
                    }
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFile(selectedImagePath, options);
                // The sampled bitmap is then stretched to exactly 200 by 200, so the preview does
                // not keep the aspect ratio.
                Bitmap b1 = getResizedBitmap(b, 200, 200);
                if (image != null) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setImageBitmap(b1);
                }
            } else if (requestCode == 0) {
                // Camera result: the preview always comes from the thumbnail in the data extra,
                // while the file stored in the list depends on whether the camera also returned a
                // URI.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                Uri selectedImageUri = data.getData();
                String selectedImagePath;
                // When the camera returns a content URI, its real path is used; otherwise the
                // thumbnail is saved at JPEG quality 60 under external storage with a timestamp
                // name, and that copy is used.
                if (selectedImageUri != null) {
                    selectedImagePath = getRealPathFromURI(selectedImageUri);
                } else {
                    File saved = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream fo = new FileOutputStream(saved);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, fo);
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectedImagePath = saved.getPath();
                }
                Log.d("selectedImagePath",selectedImagePath);
                Bitmap b1 = getResizedBitmap(thumbnail, 200, 200);
                File destination = new File(selectedImagePath);
                Log.d("destination","changeProfileImage1: "+destination);
                // Replaces whatever File was at imageIndex, so choosing again for the same slot
                // overwrites the earlier pick.
                images.set(imageIndex,destination);
                if (image != null) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setImageBitmap(b1);
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column; managedQuery ties
     * the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        String result;
        try {
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }catch (Exception e){
            // On any failure, such as a URI with no DATA column, the URI's own path part is
            // returned, which may not be a real file path.
            result=contentUri.getPath();
        }
        return result;
    }

    /**
     * Note the parameter order: height comes before width, so callers pass newHeight first; every
     * call in this class passes 200 for both.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int newHeight, int newWidth) {

        int width = image.getWidth();
        int height = image.getHeight();
        // Each axis is scaled separately: a 400 by 800 bitmap gives scaleWidth 0.5 and scaleHeight
        // 0.25, producing 200 by 200, so the aspect ratio is not kept.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The final false skips bilinear filtering when scaling.
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    /**
     * Shows the stored picture as a circle, falling back to defaultImage, also made circular, when
     * no path is given or the file could not be turned into a circular bitmap; with neither, the
     * ImageView is left unchanged.
     */
    protected void setPictureToImage(ImageView image, String picturePath, Bitmap defaultImage) {
        boolean pictureRetrieved = false;
        CircleShape cs = new CircleShape();
        if (picturePath != null) {
            // decodeFile returns null when the file is missing or unreadable, and that case leads
            // to the fallback below.
            Bitmap b = BitmapFactory.decodeFile(picturePath);
            b = cs.getCircleBitmap(b);
            if (b != null) {
                pictureRetrieved = true;
                image.setImageBitmap(b);
            }
        }
        if (!pictureRetrieved && defaultImage != null) {
            defaultImage = cs.getCircleBitmap(defaultImage);
            if (defaultImage != null) {
                image.setImageBitmap(defaultImage);
            }
        }
    }

    //endregion

    //region Agenda

    protected List<String> createGroupList(MSAgenda agenda) {
        // Returns module names in the order of the agenda's module contents, keeping only modules
        // that have something to show.
        final List<String> groupList = new ArrayList<String>();
        final List<MSAgendaModuleContents> agendaContents = agenda.getModuleContents();
        for(MSAgendaModuleContents content : agendaContents) {
            // A module is kept when at least one of its homework, lesson or exam entries exists
            // and has non-empty content; a module whose three entries are all empty or absent is
            // left out.
            if((content.getContentByType(MSAgendaType.HOMEWORK) != null &&
                    !content.getContentByType(MSAgendaType.HOMEWORK).getContent().isEmpty()) ||
                    content.getContentByType(MSAgendaType.LESSON) != null &&
                            !content.getContentByType(MSAgendaType.LESSON).getContent().isEmpty() ||
                    content.getContentByType(MSAgendaType.EXAM) != null &&
                            !content.getContentByType(MSAgendaType.EXAM).getContent().isEmpty()) {
                groupList.add(content.getModule());
            }
        }
        return groupList;
    }

    /**
     * Maps each module name to all its contents, in the input order, for use next to
     * createGroupList's names.
     */
    protected Map<String, List<MSAgendaContent>> createCollection(List<MSAgendaModuleContents> agendas) {
        // LinkedHashMap keeps insertion order, so iterating the map follows the module order of
        // the input list.
        final Map<String, List<MSAgendaContent>> agendaCollection = new LinkedHashMap<String, List<MSAgendaContent>>();
        for (MSAgendaModuleContents agenda : agendas) {
                // A repeated module name replaces the earlier contents but keeps the first
                // position.
                agendaCollection.put(agenda.getModule(),agenda.getContents());
        }
        return agendaCollection;
    }

    //endregion

    public boolean isInternetAvailable(Context context) {
        // Only checks that some network is active, not that the server can be reached; with no
        // active network an error dialog is shown before false is returned.
        Boolean isInternetAv = (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
        if (!isInternetAv) {
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };
            String msg = "check your internet connectivity";
            View dialogView1 = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView1, msg, ok, Constants.ERROR_DIALOG);

        }
        // The connectivity state is queried a second time for the return value rather than reusing
        // the first result.
        return (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    /**
     * color and stroke are colour resource ids, not colour values; the stroke width is fixed at
     * one pixel and v's background must be a GradientDrawable.
     */
    public void setDrawableBackground(View v, int color, int stroke, int corner) {
        GradientDrawable drawable = (GradientDrawable)v.getBackground();
        drawable.setColor(ContextCompat.getColor(this, color));
        drawable.setStroke( 1, ContextCompat.getColor(this, stroke));
        drawable.setCornerRadius(corner);
    }

    /**
     * The name is both appended to MSConfig.STATIC_BASE_URL to form the download URL and used as
     * the local file name.
     */
    public void openPdfFile(String fileName) {
        // Stored before the permission check so that a later grant in onRequestPermissionsResult
        // downloads this same file.
        file = fileName;
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else {
            // The URL and file name are passed as the task's two arguments, in that order.
            new DownloadFile().execute(MSConfig.STATIC_BASE_URL+file,file);
        }
    }

    /**
     * Every storage permission request in this class uses REQUEST_EXTERNAL_STORAGE. So any grant
     * of that code, including one asked for by the photo pickers or openPhoneStorage, starts the
     * download of the name stored in file, if one is stored. Only grantResults[0] is checked; an
     * empty array means the request was cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (file != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadFile().execute(MSConfig.STATIC_BASE_URL+file,file);

                }
            }
        }
    }

    // DownloadFile AsyncTask
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        /**
         * Runs on a background thread: creates the folder and empty file, downloads into it, then
         * opens the result in a PDF viewer and closes this activity.
         */
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            // Files go to a testthreepdf folder at the root of external storage, so the same name
            // overwrites an earlier download.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "testthreepdf");
            // The mkdir result is not checked; it returns false when the folder already exists.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                pdfFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // FileDownloader.downloadFile reports success as a boolean; on false nothing is opened
            // and the empty file created above stays in place.
            boolean isPageExist=FileDownloader.downloadFile(fileUrl, pdfFile);
            if(isPageExist) {
                File pdf = new File(Environment.getExternalStorageDirectory() + "/testthreepdf/" + fileName);
                // The authority must match a FileProvider declared in the manifest as the package
                // name plus this suffix, otherwise getUriForFile throws.
                Uri path = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".my.package.name.provider", pdf);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setDataAndType(path, "application/pdf");
                // setFlags replaces the flags added just before, which is why the read grant is
                // listed again here.
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(pdfIntent);
                    // The activity finishes right after the viewer opens, so returning from the
                    // viewer does not come back to this screen.
                    finish();
                } catch (ActivityNotFoundException e) {
                    // The error dialog must be built on the main thread, since this code runs
                    // inside doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Runnable ok = new Runnable() {
                                @Override
                                public void run() {
                                }
                            };
                            View dialogView1 = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                            showOneBtnDialog(dialogView1, getResources().getString(R.string.noPDF), ok, Constants.ERROR_DIALOG);
                        }
                    });

                }
            }
            return null;
        }
    }
    /**
     * Asks for confirmation in a two-button info dialog showing the number, and only opens the
     * dialer when OK is tapped.
     */
    public void callPhone(final String phoneNbr) {
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                // ACTION_DIAL only fills in the number in the dialer, so no call-phone permission
                // is needed and the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNbr, null));
                startActivity(intent);
            }
        };
        String msg = getResources().getString(R.string.callPhone) + "\n" + phoneNbr;
        View dialogView1 = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
        showTwoBtnsDialog(dialogView1, msg, ok, Constants.INFO_DIALOG);
    }

    /**
     * Sizes a ListView to the full height of all its rows, as used when it sits inside a scrolling
     * parent; without an adapter nothing changes.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Rows are measured at most as wide as the list's current width, so the list should
        // already be laid out or its width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convertView, so the adapter can reuse one
            // view for measuring every row.
            view = listAdapter.getView(i, view, listView);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            }

            // Only the first row gets explicit layout params, and with view reuse those params
            // carry over to later rows.
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 50 px with 2 px dividers give
        // 150 + 2 * 2 = 154 px; with no rows the sum is 0 minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Draws one filled line series from vals1 with labels from xVals, using only the right axis
     * and a marker view on tap; the chart is redrawn only when there are labels.
     */
    public void drawGraph(Context con, LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> vals1) {

        final EvalMarkerView mv = new EvalMarkerView(con, R.layout.marker_view_layout);
        mChart.setMarkerView(mv);
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.setDescription("");
        mChart.setDrawGridBackground(false);
        mChart.getXAxis().setEnabled(true);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        mChart.getLegend().setEnabled(false);
        mChart.getAxisRight().setEnabled(true);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setValueFormatter(new IntegerValueFormatter());
        // Five labels on the right axis, formatted by IntegerValueFormatter, while vertical
        // scaling is switched off and only horizontal zoom stays.
        mChart.getAxisRight().setLabelCount(5);
        mChart.setScaleYEnabled(false);
        mChart.setDragOffsetX(10);
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");
        // Smooth cubic curves only for more than two points; two points or fewer are joined by
        // straight segments.
        if (vals1.size() > 2) {
            set1.setDrawCubic(true);
            set1.setCubicIntensity(0.2f);
        }
        set1.setDrawFilled(true);
        set1.setDrawCircles(true);
        set1.setLineWidth(2f);
        set1.setCircleSize(4f);
        set1.setCircleColor(ContextCompat.getColor(con, R.color.lightBlue));
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(ContextCompat.getColor(con, R.color.darkGreen));
        set1.setFillColor(ContextCompat.getColor(con, R.color.lightBlue));
        set1.setFillAlpha(100);
        LineData data = new LineData(xVals, set1);
        data.setValueTypeface(tf);
        data.setValueTextSize(9f);
        data.setDrawValues(false);
        // With no x labels the data is never attached, so the chart keeps whatever it showed
        // before.
        if (!xVals.isEmpty()) {
            mChart.setData(data);

            ArrayList<LineDataSet> b1 = (ArrayList<LineDataSet>) (mChart).getData().getDataSets();
            mChart.invalidate();
        }

    }

    /**
     * Meant for a layout's onClick; the keyboard is hidden before finishing so it does not stay
     * open over the previous screen.
     */
    public void back(View v){
        hideKeyboard();
        finish();
    }

    /**
     * Opens Phone Storage to reach file * */
    public void openPhoneStorage(Activity activity, final Context con) {
        // Same permission rule as the photo pickers: without write permission it only requests
        // access and opens nothing.
        int permission = ActivityCompat.checkSelfPermission(con, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // A second intent with a custom PICK_DATA action, used only when some installed app
            // can handle it.
            Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            sIntent.putExtra("CONTENT_TYPE", "*/*");
            sIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Intent chooserIntent;
            // If that custom action resolves, its handler is offered first and the generic content
            // picker is added as an extra choice; otherwise only the generic picker appears.
            if (getPackageManager().resolveActivity(sIntent, 0) != null) {
                // concat the two intents into a list of intents
                chooserIntent = Intent.createChooser(sIntent, "Open file");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {intent});
            } else {
                chooserIntent = Intent.createChooser(intent, "Open file");
            }

            try {
                // Uses request code 0, the same code the camera pickers use, so a handler has to
                // tell the two results apart in another way.
                startActivityForResult(chooserIntent, 0);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
