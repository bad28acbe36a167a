/*
 * Base fragment that reads stored login credentials from shared preferences, checks whether a
 * network is active, and listens to service calls. The service callbacks drive one progress
 * dialog: onServiceStarted creates and shows it, and success or failure dismisses it, so a start
 * must come before either of them on the same fragment. Errors, including being offline, are shown
 * through one-button dialogs. These are built from the supplied layout, given asset fonts, and
 * colored according to a dialog type constant from Constants.
 */
package pellezo.schoolms.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceListener;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseFragment extends Fragment implements MSServiceListener {
    ProgressDialog loading;


    /***************** App Logic **************************/
    public SharedPreferences getSharedPrefs(Context context) {
        // Preferences come from the hosting activity's file ActivityPREF in mode 0 (private), so
        // the fragment must be attached when this runs.
        return getActivity().getSharedPreferences("ActivityPREF", 0);
    }

    public String getParentLoginCredential(Context context) {
        SharedPreferences shPrfs = getSharedPrefs(context);
        // Returns null when no parent credential has been saved.
        return shPrfs.getString("loginCredential", null);
    }

    public String getTeacherLoginCredential(Context context) {
        SharedPreferences shPrfs = getSharedPrefs(context);
        // Returns null when no teacher credential has been saved.
        return shPrfs.getString("loginCredentialTeacher", null);
    }

    public boolean isInternetAvailable() {
        // Online here means that an active network exists; it does not test whether any server can
        // be reached.
        final Boolean isInternetAv = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() != null;
        if (!isInternetAv) {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };
            final String msg = "check your internet connectivity";
            View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.one_button_dialog, null);
            // The OK action is empty, so pressing OK only closes the dialog.
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        }
        // Connectivity is queried again for the return value, so it reflects the state at this
        // moment and not necessarily the one that decided whether to show the dialog.
        return ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() != null;
    }

    /*************Progress Dialog Logic ***************/
    public void beginLoading() {
        // Each call creates a new dialog and overwrites the field, so finishLoading can dismiss
        // only the most recent one.
        loading = new ProgressDialog(getActivity());
        // Cancelable, so the user can close it with back; a later finishLoading still calls
        // dismiss on it.
        loading.setCancelable(true);
        loading.setMessage("Loading.. Please wait");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
    }

    public void finishLoading() {
        // Needs beginLoading to have run first; while the field is still null this throws a
        // NullPointerException.
        loading.dismiss();
    }


    /*********************Services logic****************/
    @Override
    public void onServiceStarted(MSService service) {
        beginLoading();
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> responseObject, Response response) {
        finishLoading();
    }

    @Override
    public void onServiceFailed(MSService service, RetrofitError error) {
        // The spinner is dismissed before the error dialog opens.
        finishLoading();
        RestError re = RestError.of(error);
        // A non-null RestError supplies the message through its error_str; on null the Retrofit
        // error's own message is shown instead.
        if (re != null) {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };
            View dialogView = getActivity().getLayoutInflater()
                    .inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, re.error_str, ok, Constants.ERROR_DIALOG);
        } else {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                }
            };
            String msg = error.getMessage();
            View dialogView = getActivity().getLayoutInflater()
                    .inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.ERROR_DIALOG);
        }
    }

    /*********** UI Logic **************/
    public void showOneBtnDialog(View dialogView, String msg, Runnable ok, int dialogType) {
        // The supplied view must contain views with ids dialog, okBtn, dialog_title and
        // dialog_msg, and the backgrounds of dialog and okBtn must be GradientDrawables, or the
        // casts below throw.
        final AlertDialog dialogBuilder =
                new AlertDialog.Builder(getActivity()).create();
        dialogBuilder.setView(dialogView);

        LinearLayout dialog_layout = (LinearLayout) dialogView.findViewById(R.id.dialog);
        // The light font is applied to every text view in the dialog layout first; the
        // setTextStyle calls below then give the button, title and message their own fonts.
        setAllTextsStyle(dialog_layout, Constants.LIGHT_FONT);
        GradientDrawable drawable = (GradientDrawable) dialog_layout.getBackground();
        drawable.setStroke(1, ContextCompat.getColor(getActivity(), R.color.lightGray));
        drawable.setCornerRadius(25);
        drawable.setColor(ContextCompat.getColor(getActivity(), R.color.lightGray));

        final Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        setTextStyle(okBtn, Constants.BOLD_FONT);
        buttonEffect(okBtn);
        GradientDrawable drawable2 = (GradientDrawable) okBtn.getBackground();
        drawable2.setCornerRadius(3);

        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        setTextStyle(dialog_title, Constants.REGULAR_FONT);

        // The type selects the title text and one color for the title text and the button's stroke
        // and fill; a value matching none of the four constants leaves the layout's own title and
        // button colors.
        switch (dialogType) {
            case Constants.ERROR_DIALOG:
                dialog_title.setText(getResources().getString(R.string.error));
                dialog_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                drawable2.setStroke(1, ContextCompat.getColor(getActivity(), R.color.red));
                drawable2.setColor(ContextCompat.getColor(getActivity(), R.color.red));
                break;
            case Constants.SUCCESS_DIALOG:
                dialog_title.setText(getResources().getString(R.string.success));
                dialog_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                drawable2.setStroke(1, ContextCompat.getColor(getActivity(), R.color.darkGreen));
                drawable2.setColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                break;
            case Constants.INFO_DIALOG:
                dialog_title.setText(getResources().getString(R.string.info));
                dialog_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightBlue));
                drawable2.setStroke(1, ContextCompat.getColor(getActivity(), R.color.lightBlue));
                drawable2.setColor(ContextCompat.getColor(getActivity(), R.color.lightBlue));
                break;
            case Constants.WELCOME_DIALOG:
                dialog_title.setText(getResources().getString(R.string.welcome));
                dialog_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGold));
                drawable2.setStroke(1, ContextCompat.getColor(getActivity(), R.color.darkGold));
                drawable2.setColor(ContextCompat.getColor(getActivity(), R.color.darkGold));
                break;
        }

        TextView dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        setTextStyle(dialog_msg, Constants.LIGHT_FONT);
        dialog_msg.setText(msg);

        // The caller's action runs before the dialog closes, and ok must not be null.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.run();
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.show();

    }

    public void setTextStyle(View view, String font) {
        if (view instanceof TextView) {
            // The typeface is loaded from the assets again on each call, so font must be a path
            // under the app's assets, like the font entries in Constants.
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
            TextView txt = (TextView) view;
            txt.setTypeface(typeFace);

        } else if (view instanceof Button) {
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
            Button button = (Button) view;
            button.setTypeface(typeFace);
        } else if (view instanceof EditText) {
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
            EditText editText = (EditText) view;
            editText.setTypeface(typeFace);
        } else if (view instanceof RadioButton) {
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
            RadioButton radioButton = (RadioButton) view;
            radioButton.setTypeface(typeFace);
        }
    }

    /**
     * Walks the view tree depth first, recursing into each nested group and setting the font on
     * each text view it meets; a null group does nothing.
     */
    public void setAllTextsStyle(ViewGroup viewGroup, String font) {
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof ViewGroup || v instanceof ListView) {
                    setAllTextsStyle((ViewGroup) v, font);
                } else if (v instanceof TextView) {
                    // A fresh typeface is loaded from the assets for each text view found.
                    Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
                    TextView txt = (TextView) v;
                    txt.setTypeface(typeFace);
                } else if (v instanceof Button) {
                    Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
                    Button button = (Button) v;
                    button.setTypeface(typeFace);
                } else if (v instanceof EditText) {
                    Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
                    EditText editText = (EditText) v;
                    editText.setTypeface(typeFace);
                } else if (v instanceof RadioButton) {
                    Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font);
                    RadioButton radioButton = (RadioButton) v;
                    radioButton.setTypeface(typeFace);
                }

            }
        }
    }

    /**
     * Adds touch feedback to a view: every touch event starts an alpha animation from full opacity
     * to 0.1, a press tints the background with a color filter and a release clears the tint.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                //start animation
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
                v.startAnimation(buttonClick);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Only ACTION_UP clears the tint; other actions, such as ACTION_CANCEL,
                        // leave it on.
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

}
