/*
 * Composes and sends a new forum thread or a message to the direction, to a teacher, or from an
 * admin to a teacher or a parent, with an optional photo. onCreate reads boolean intent flags to
 * pick the mode, then sets the title, the hints and any prefilled text, and resolves the sender's
 * credential and first name. post checks that both fields are filled, then either hands the picked
 * images to the inherited uploadPhotos or calls postData directly. postData builds the request for
 * the same mode and runs it through the MSServiceManager singleton. onServiceSuccess matches the
 * finished service against the stored service fields, shows a success dialog, and returns the
 * created thread or message as the activity result.
 */
package pellezo.schoolms.ui.common.beeforumActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSMessage;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.forum.MSForumComment;
import pellezo.schoolms.model.forum.MSForumThread;
import pellezo.schoolms.model.forum.MSThreadWithComments;
import pellezo.schoolms.model.survey.MSNew;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.PhotoUploaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * Extends PhotoUploaderActivity, which supplies the photo helpers used here (uploadPhotos,
 * changePhotoFromLibrary, changeProfileImage1) and the src_photos list read by createMessage.
 */
public class BeeforumNewThreadActivity extends PhotoUploaderActivity {

    EditText postTitle, postContent;
    /**
     * Set to the activity itself when the instance is built, so it is never null inside the
     * lifecycle methods.
     */
    Context context = BeeforumNewThreadActivity.this;
    /**
     * loginCredential is first set by the mode branches in onCreate. The teacherOrParent block
     * that follows can replace it. In forum-thread mode it stays null unless teacherOrParent is
     * "teacher" or "parent".
     */
    String teacherOrParent, loginCredential, firstName;
    MSService serviceInsertThread, serviceInsertMsg;
    MSServiceManager manager;
    /**
     * Each flag is filled with getBooleanExtra and a false default, so all of them are non-null
     * after onCreate.
     */
    Boolean isDirectionMsg, isTeacherMsg, activation, absence, isAdminTeacherMsg, isAdminParentMsg;
    MSStudent student;
    MSTeacher teacher;
    /**
     * Set only in onServiceSuccess and read by that method's dialog callback. postData declares
     * local variables with the same name, so it never writes this field.
     */
    MSNew newMsg;
    /**
     * Decides in post whether the images are uploaded before sending. onActivityResult sets it and
     * clearImg clears it.
     */
    boolean photoAdded = false;
    ImageView image;
    /**
     * onCreate puts one null entry here, so the list has one slot before any photo is picked.
     * onActivityResult always passes index 0 for that slot.
     */
    List<File> images = new ArrayList<>();
    Button clearBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addedPhotos=1;
        setContentView(R.layout.beeforum_post);
        setAllTextsStyle((LinearLayout) findViewById(R.id.beeforumPostLayout), "fonts/Montserrat-Light.otf");

        Intent intent = getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        isDirectionMsg = intent.getBooleanExtra("isDirectionMsg", false);
        isTeacherMsg = intent.getBooleanExtra("isTeacherMsg", false);
        activation = intent.getBooleanExtra("activation", false);
        absence = intent.getBooleanExtra("absence", false);
        isAdminTeacherMsg = intent.getBooleanExtra("isAdminTeacherMsg", false);
        isAdminParentMsg = intent.getBooleanExtra("isAdminParentMsg", false);

        TextView title = (TextView) findViewById(R.id.title);
        TextView textBack = (TextView) findViewById(R.id.back);
        postTitle = (EditText) findViewById(R.id.postTitle);
        postContent = (EditText) findViewById(R.id.postContent);

        // The branches are checked in a fixed order, so if several flags are true the first one
        // wins. postData tests the flags in the same order, which keeps the screen and the request
        // in the same mode.
        if (isDirectionMsg) {
            student = (MSStudent) intent.getSerializableExtra("STUDENT");
            title.setText(R.string.sendmsgToAdmin);
            postTitle.setHint(getResources().getString(R.string.beeforumText6));
            postContent.setHint(getResources().getString(R.string.beeforumText7));

        } else if (isTeacherMsg) {
            loginCredential = getTeacherLoginCredential();
            teacher = (MSTeacher) intent.getSerializableExtra("TEACHER");
            // When the teacher has no first name, the title falls back to getTeacher_name instead
            // of the full name.
            if (teacher.getFirst_name() != null) {
                title.setText(getResources().getString(R.string.msgsText3) + "\n(" + teacher.getFirstPlusLastName() + ")");
            } else {
                title.setText(getResources().getString(R.string.msgsText3) + "\n(" + teacher.getTeacher_name() + ")");
            }
            postTitle.setHint(getResources().getString(R.string.beeforumText6));
            postContent.setHint(getResources().getString(R.string.beeforumText7));

        } else if (isAdminTeacherMsg) {
            loginCredential = getTeacherLoginCredential();
            teacher = (MSTeacher) intent.getSerializableExtra("TEACHER");
            if (teacher.getFirst_name() != null) {
                title.setText(getResources().getString(R.string.msgsText3) + "\n(" + teacher.getFirstPlusLastName() + ")");
            } else {
                title.setText(getResources().getString(R.string.msgsText3) + "\n(" + teacher.getTeacher_name() + ")");
            }
            postTitle.setHint(getResources().getString(R.string.beeforumText6));
            postContent.setHint(getResources().getString(R.string.beeforumText7));

        } else if (isAdminParentMsg) {
            loginCredential = getTeacherLoginCredential();
            student = (MSStudent) intent.getSerializableExtra("STUDENT");
            title.setText(getResources().getString(R.string.msgsText3)+ "\n(" +student.getStudent_name()+")");
            postTitle.setHint(getResources().getString(R.string.beeforumText6));
            postContent.setHint(getResources().getString(R.string.beeforumText7));

        } else {
            // Forum-thread mode hides the photo picker and its label, so this mode offers no image
            // to tap.
            image=(ImageView) findViewById(R.id.img);
            image.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.photoTxt)).setVisibility(View.INVISIBLE);
            title.setText(R.string.beeforumText5);
            textBack.setText(R.string.acceuilText5);
        }

        // The activation and absence prefills read student. It is only filled from the STUDENT
        // extra by the direction branch or the admin-to-parent branch above.
        if(activation){
            postTitle.setText(getResources().getString(R.string.profileText17));
            postContent.setText(getResources().getString(R.string.profileText18) + " " + student.getFirstPlusLastName());
            textBack.setText(student.getFirstPlusLastName());
        }
        if(absence){
            postTitle.setText(getResources().getString(R.string.absenceTitle));
            postContent.setText(getResources().getString(R.string.absenceContent1)+" "+student.getFirstPlusLastName()+" "+getResources().getString(R.string.absenceContent2));
            textBack.setText(student.getFirst_name());

        }

        // This block runs after the mode branches, so "teacher" or "parent" overrides the
        // credential set there. The null check comes first so that equals is never called on a
        // missing extra.
        if (teacherOrParent != null && teacherOrParent.equals("teacher")) {
            loginCredential = getTeacherLoginCredential();
            firstName = getSharedPrefs().getString("firstnameTeacher", null);
        } else if (teacherOrParent != null && teacherOrParent.equals("parent")) {
            loginCredential = getParentLoginCredential();
            firstName = getSharedPrefs().getString("firstnameParent", null);
        }

        //Cacher le clavier si on appuie sur l'interface
        findViewById(R.id.beeforumPostLayout).setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so normal touch handling still runs
            // after the keyboard is hidden.
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyboard();
                return false;
            }
        });
        setTextStyle(findViewById(R.id.titleTxt),"fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.postTitle),"fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.contentTxt),"fonts/Montserrat-Regular.otf");
        setTextStyle(findViewById(R.id.postContent),"fonts/Montserrat-Regular.otf");

        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        buttonEffect(sendBtn);

        // The cast assumes the button's background drawable is a GradientDrawable. The stroke and
        // the fill both use the orange colour.
        GradientDrawable sendBtnDrawable = (GradientDrawable) sendBtn.getBackground();
        sendBtnDrawable.setStroke(1, ContextCompat.getColor(this, R.color.orange));
        sendBtnDrawable.setCornerRadius(10);
        sendBtnDrawable.setColor(ContextCompat.getColor(this, R.color.orange));
        images.add(null);
        clearBtn = (Button) findViewById(R.id.clearBtn);

    }

    /**
     * Does nothing when no connection is available; no dialog is shown in that case.
     */
    public void post(View v) {
        if (isInternetAvailable(context)) {
            String title = postTitle.getText().toString();
            String content = postContent.getText().toString();

            //Vérifier que les champs ne sont pas vides
            if (postTitle.getText().toString().isEmpty() || postContent.getText().toString().isEmpty()) {

                // A no-op callback, so the validation dialog only closes when its button is
                // pressed.
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {

                    }
                };

                // When both fields are empty, a single combined message is shown. Otherwise
                // exactly one of the two checks below fires. For example, an empty title with
                // content "x" shows only beeforumText13.
                if (postTitle.getText().toString().isEmpty() && postContent.getText().toString().isEmpty()) {
                    String msg = getResources().getString(R.string.beeforumText12);
                    View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                    showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                } else {

                    if (postTitle.getText().toString().isEmpty()) {
                        String msg = getResources().getString(R.string.beeforumText13);
                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);

                    }

                    if (postContent.getText().toString().isEmpty()) {
                        String msg = getResources().getString(R.string.beeforumText14);
                        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                        showOneBtnDialog(dialogView, msg, ok, Constants.INFO_DIALOG);
                    }
                }
            } else {

                // With a photo picked, sending goes through uploadPhotos with this activity.
                // Without one, postData is called straight away.
                if(photoAdded) {
                    uploadPhotos(context, images, loginCredential, this);

                }else{
                    postData();
                }
            }
        }
    }

    /**
     * Overrides the parent's hook. It re-reads both fields and re-checks the connection, so it
     * builds the request from the current text.
     */
    @Override
    public void postData(){

        if (isInternetAvailable(context)) {
            String title = postTitle.getText().toString();
            String content = postContent.getText().toString();

            if (isDirectionMsg) {
                Log.d("isDirectionMsg", "post: ");
                manager = MSServiceManager.getInstance();
                serviceInsertMsg = new MSService();
                // The sender is identified by the "id" parameter, which carries loginCredential.
                serviceInsertMsg.addParam("id", loginCredential);
                MSNew newMsg = createMessage(title, content);
                if (student != null) {
                    newMsg.setId_student(student.getId_student());
                }
                manager.runAddDirectionMessageService(serviceInsertMsg, this, newMsg);

            } else if (isTeacherMsg) {
                Log.d("isTeacherMsg", "post: ");
                // This re-reads the teacher credential, which replaces any parent credential
                // chosen in onCreate.
                loginCredential = getTeacherLoginCredential();
                manager = MSServiceManager.getInstance();
                serviceInsertMsg = new MSService();
                serviceInsertMsg.addParam("id", loginCredential);
                MSNew newMsg = createMessage(title, content);
                if (teacher != null) {
                    newMsg.setId_receiver(teacher.getId_prof());
                }
                manager.runAddTeacherMessageService(serviceInsertMsg, this, newMsg);

            }else if (isAdminTeacherMsg || isAdminParentMsg) {
                manager = MSServiceManager.getInstance();
                serviceInsertMsg = new MSService();
                serviceInsertMsg.addParam("id", loginCredential);
                MSNew newMsg = createMessage(title, content);
                // The recipient list holds the teacher's id when a teacher was passed and the
                // student's id when a student was passed. For example, admin-to-parent with a
                // STUDENT extra gives [student id] and for_parent "1".
                ArrayList<String> ids = new ArrayList<>();
                if (teacher != null) {
                   ids.add(teacher.getId_prof());
                }
                if(student != null){
                    ids.add(student.getId_student());
                }
                newMsg.setIds(ids);
                if(isAdminTeacherMsg){
                    newMsg.setFor_parent("0");
                }
                // If both admin flags were true, this assignment runs last, so for_parent ends as
                // "1".
                if(isAdminParentMsg){
                    newMsg.setFor_parent("1");
                }
                manager.runAddMessageFromAdminService(serviceInsertMsg, this, newMsg);

            } else {
                manager = MSServiceManager.getInstance();
                // The forum thread carries the sender id, the title and the content only. Neither
                // createMessage nor src_photos is used for threads.
                serviceInsertThread = new MSService(0);
                MSForumThread msForumThread = new MSForumThread();
                msForumThread.setId(loginCredential);
                msForumThread.setContent(content);
                msForumThread.setTitle(title);
                manager.runInsertForumThread(serviceInsertThread, this, msForumThread);

            }

        }
    }

    /**
     * Copies the sender id, title and content into a new MSNew. Photo sources are attached only
     * when src_photos is non-empty, so messages without photos leave srcs unset.
     */
    private MSNew createMessage(String title, String content) {
        MSNew newMsg = new MSNew();
        newMsg.setId(loginCredential);
        newMsg.setMessage(content);
        newMsg.setTitle(title);
        if (src_photos.size() != 0) {
            newMsg.setSrcs(src_photos);
        }
        return newMsg;
    }


    /*
    * Gérer la promesse lorsqu'un service essaie de s'exécuter en arrière plan
    */
    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        // Called before the service check, so the loading state ends for any service that
        // succeeds.
        finishLoading();

        // Matches by reference against the instance stored by the most recent postData call. A
        // result from any other service instance falls through both branches.
        if (service == serviceInsertThread) {
            // Unchecked cast through List<?>; the elements are trusted to be MSForumThread.
            final List<MSForumThread> threadsList = (List<MSForumThread>) (List<?>) data;
            // With null or empty data, no dialog appears and the activity stays open.
            if (threadsList != null && threadsList.size() != 0) {
                MSForumThread thread = threadsList.get(0);
                // The pseudo comes from the first name read from shared preferences in onCreate.
                // It is null when teacherOrParent was neither "teacher" nor "parent".
                thread.setPseudo(firstName);
                final MSThreadWithComments threadWithComments = new MSThreadWithComments();
                threadWithComments.setThread(thread);
                List<MSForumComment> forumComments = new ArrayList<>();
                // The thread is returned with an empty comment list, so the caller receives a
                // thread with zero comments.
                threadWithComments.setComments(forumComments);

                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("newThread", threadWithComments);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                };
                String msg = getResources().getString(R.string.beeforumText15);
                View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
                showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);

            }

        } else if (service == serviceInsertMsg) {
            // Admin sends come back as MSMessage wrappers. The inner MSNew is taken out and marked
            // with from_admin "1".
            if(isAdminParentMsg || isAdminTeacherMsg){
                final List<MSMessage> msgs = (List<MSMessage>) (List<?>) data;
                if (msgs != null && msgs.size() != 0) {
                    MSMessage msg =  msgs.get(0);
                     newMsg = msg.getMessage();
                     newMsg.setFrom_admin("1");
                }
            }else{
                final List<MSNew> msgs = (List<MSNew>) (List<?>) data;
                if (msgs != null && msgs.size() != 0) {
                   newMsg=msgs.get(0);
                }
            }

            // The success dialog and result are set even when data is empty. newMsg then keeps its
            // earlier value, which is null on the first send.
            Runnable ok = new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("newMsg", newMsg);
                    setResult(RESULT_OK, data);
                    finish();
                }
            };

            String msg = getResources().getString(R.string.msgsText2);
            View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);
        }
    }

    /**
     * Reacts only to the R.id.img view, and keeps a reference to it so onActivityResult can show
     * the picked photo.
     */
    public void addPhoto(View v) {
        switch (v.getId()) {
            case R.id.img:
            image = (ImageView) findViewById(R.id.img);
            changePhotoFromLibrary(this, context);
        }
    }

    /**
     * Every RESULT_OK is treated as a photo pick, whatever the requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Fills the preview image and slot 0 of images, then shows the clear button.
            changeProfileImage1(requestCode, resultCode, data, image, images, 0);
            clearBtn.setVisibility(View.VISIBLE);
            photoAdded=true;
        }
    }

    /**
     * Changes only the flag, the preview and the clear button. With photoAdded false, post skips
     * the upload step.
     */
    public void clearImg(View v){
        photoAdded=false;
        image.setImageResource(R.drawable.addimage);
        clearBtn.setVisibility(View.GONE);
    }
}
