/*
 * Lets the user compose a news item with a title, a body, one optional photo and at least one
 * audience (parents, profs), then submit it. The checkbox handlers flip forParents and forProfs.
 * sendNew turns those into the "1"/"0" strings for_parent and for_prof, checks the inputs and
 * shows a confirmation dialog. On confirm it either uploads the photo through the inherited
 * uploadPhotos, with this activity as listener, or calls postData directly. postData builds an
 * MSNew from the edit fields and the inherited src_photos and hands it to MSServiceManager, and
 * onServiceSuccess closes the screen with RESULT_OK.
 */
package pellezo.schoolms.ui.director.administrationActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.UploadPhotoListener;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.PhotoUploaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class writeNewsActivity extends PhotoUploaderActivity implements UploadPhotoListener{

    EditText titleEditText, contentEditText;
    TextView parentsCheckbox, profsCheckbox;
    /**
     * Values sent to the server: "1" when the matching audience is ticked, otherwise "0". They are
     * only recomputed in sendNew.
     */
    String for_parent = "0", for_prof = "0";
    /**
     * forParents and forProfs are toggled by the two checkbox handlers. destinationSet is true
     * when either is set, and is computed in sendNew.
     */
    Boolean destinationSet = false, forParents = false, forProfs = false;
    String loginCredential, src;
    MSService saveNewService;
    Context context = this;
    Activity activity = this;
    Button clearBtn;
    /**
     * Photo files passed to uploadPhotos. onCreate adds a null entry so that index 0 exists, and
     * onActivityResult passes 0 as the slot index to changeProfileImage1.
     */
    List<File> images = new ArrayList<>();
    ImageView image;
    /**
     * Set when a picked image comes back with RESULT_OK and cleared by clearImg. sendNew uses it
     * to choose between uploading first and posting straight away.
     */
    boolean photoAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_new);
        addedPhotos = 1;
        setAllTextsStyle((LinearLayout) findViewById(R.id.create_news_layout), "fonts/Montserrat-Regular.otf");
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(R.string.administrationText13);
        setTextStyle(textTitle, "fonts/Montserrat-Light.otf");
        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(R.string.direction);
        loginCredential = getIntent().getStringExtra("loginCredential");
        // Returning false hides the keyboard on any background touch but still lets the touch
        // reach other handlers.
        findViewById(R.id.newsLayout).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        findViewById(R.id.create_news_layout).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        buttonEffect(sendBtn);
        setDrawableBackground(sendBtn, R.color.darkGray, R.color.darkGray, 10);
        parentsCheckbox = (TextView) findViewById(R.id.parentsCheckbox);
        setDrawableBackground(parentsCheckbox, R.color.transparent, R.color.darkGray, 7);
        profsCheckbox = (TextView) findViewById(R.id.profsCheckbox);
        setDrawableBackground(profsCheckbox, R.color.transparent, R.color.darkGray, 7);

        images.add(null);
        clearBtn = (Button) findViewById(R.id.clearBtn);
    }


    /**
     * Click handler for the image view. It keeps that view in image so onActivityResult and
     * clearImg can update it later, then calls changePhotoFromLibrary.
     */
    public void addPhoto(View v) {
        switch (v.getId()){
            case R.id.img:
                image = (ImageView) findViewById(R.id.img);
                changePhotoFromLibrary(activity, context);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // For request code 1, changePhotoFromLibrary is called again only when the first result is
        // granted. A denied or empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    changePhotoFromLibrary(activity, context);

        }

    }

    public void uploadPhoto(){
        uploadPhotos(context, images, loginCredential, this);
    }

    /**
     * Reads the fields and derives the flags, then either asks for confirmation or reports the
     * first failing check, in this order: empty title, empty content, no audience. It returns
     * false only when a check fails. With no network it does nothing and returns true.
     */
    public boolean sendNew(View v) {
        if (isInternetAvailable(context)) {
            // postData reads titleEditText and contentEditText, which are only looked up here, so
            // postData must run after sendNew.
            titleEditText = (EditText) findViewById(R.id.titleEditText);
            contentEditText = (EditText) findViewById(R.id.contentEditText);
            for_parent = forParents ? "1" : "0";
            for_prof = forProfs ? "1" : "0";
            destinationSet = forParents || forProfs;
            if (!titleEditText.getText().toString().isEmpty() && !contentEditText.getText().toString().isEmpty() && destinationSet) {
                // Runs when the user confirms. With a photo the upload goes first; without one the
                // news is posted at once.
                Runnable ok = new Runnable() {
                    public void run(){
                        if (photoAdded){
                            uploadPhoto();
                        }else {
                            postData();
                        }
                    }
                };
                String msg;
                msg = getResources().getString(R.string.administrationText33);
                View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
                showTwoBtnsDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
            } else {
                // Empty action, so the info dialog only has to be dismissed.
                Runnable ok = new Runnable() {
                    public void run(){
                    }
                };
                if (titleEditText.getText().toString().isEmpty()) {
                    String msg;
                    msg = getResources().getString(R.string.administrationText29);
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                    return false;
                } else if (contentEditText.getText().toString().isEmpty()) {
                    String msg;
                    msg = getResources().getString(R.string.administrationText30);
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                    return false;
                }else if (!destinationSet) {
                    String msg;
                    msg = getResources().getString(R.string.administrationText24);
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Builds the request from the current field text and audience flags, using the loginCredential
     * extra from the launching intent as the id. src_photos is attached only when it is non-empty,
     * so a text-only item leaves that field unset.
     */
    @Override
    protected void postData() {
        MSServiceManager manager = MSServiceManager.getInstance();
        saveNewService = new MSService();
        MSNew msNew = new MSNew();
        msNew.setId(loginCredential);
        msNew.setTitle(titleEditText.getText().toString());
        msNew.setMessage(contentEditText.getText().toString());
        msNew.setFor_parent(for_parent);
        msNew.setFor_prof(for_prof);
        if (src_photos.size() != 0)
            msNew.setSrc_photos(src_photos);
        manager.runSaveNew(saveNewService, this, msNew);
    }

    /**
     * Any success finishes the screen and returns RESULT_OK, with an empty data intent, to the
     * activity that started this one.
     */
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Toggles the parents audience. Checking it gives a dark-green fill and the checked glyph.
     * Unchecking restores the transparent/dark-gray background that onCreate set.
     */
    public void setParentsChecked(View v){
        TextView checkTxt = (TextView) v;
        if (!forParents){
            setDrawableBackground(checkTxt, R.color.darkGreen, R.color.darkGreen, 7);
            checkTxt.setText("\u2714\uFE0E");
            forParents = true;
        }else if (forParents){
            setDrawableBackground(checkTxt, R.color.transparent, R.color.darkGray, 7);
            checkTxt.setText("\uFE0E");
            forParents = false;
        }
    }

    /**
     * Same toggle as setParentsChecked, applied to the profs audience and forProfs.
     */
    public void setProfsChecked(View v){
        TextView checkTxt = (TextView) v;
        if (!forProfs){
            setDrawableBackground(checkTxt, R.color.darkGreen, R.color.darkGreen, 7);
            checkTxt.setText("\u2714\uFE0E");
            forProfs = true;
        }else if (forProfs){
            setDrawableBackground(checkTxt, R.color.transparent, R.color.darkGray, 7);
            checkTxt.setText("\uFE0E");
            forProfs = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, marks a photo as added and shows the clear
        // button. image must already have been set by addPhoto.
        if (resultCode == Activity.RESULT_OK) {
            changeProfileImage1(requestCode, resultCode, data, image, images, 0);
            clearBtn.setVisibility(View.VISIBLE);
            photoAdded = true;
        }
    }

    /**
     * Restores the placeholder drawable and hides the button. With photoAdded false, sendNew posts
     * without uploading.
     */
    public void clearImg(View v){
        photoAdded = false;
        image.setImageResource(R.drawable.addimage);
        clearBtn.setVisibility(View.GONE);
    }
}
