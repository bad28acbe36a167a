/*
 * Lets a teacher pick one image from the library as a document for a class, give it a title and
 * send it. The class arrives as the CLASS extra, the picked file goes into slot 0 of images, and
 * photoAdded records a successful pick. sendDocument checks the title and the pick before asking
 * for confirmation. Confirming calls the inherited uploadPhotos, and the overridden postData
 * builds the MSDocument from the title, the teacher login and the first uploaded source, then runs
 * the send service. On success, and on back, it opens PdfsActivity for the same class and
 * finishes.
 */
package pellezo.schoolms.ui.introActivities;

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
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSDocument;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.PhotoUploaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class NewPdfActivity extends PhotoUploaderActivity {


    ImageView image;
    Activity activity = this;
    Context context = this;
    /**
     * sendPdfService is set in postData so onServiceSuccess can match the send reply by reference.
     */
    MSService sendPdfService, getPdfsService;

    /**
     * onCreate reserves index 0 by adding null, and onActivityResult fills that slot, so the list
     * holds one entry.
     */
    List<File> images = new ArrayList<File>();
    /**
     * Becomes true only after a successful pick and false again after clearImg; sendDocument
     * refuses to send while it is false.
     */
    boolean photoAdded = false;
    MSClassWithEvaluations clickedClass;
    Button clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_pdf_activity);

        addedPhotos = 1;

        //get clicked class object
        clickedClass = (MSClassWithEvaluations) getIntent().getSerializableExtra("CLASS");

        TextView textTitle = (TextView) findViewById(R.id.title);
        // This screen expects the CLASS extra; PdfsActivity offers the upload button only when it
        // has a class. The title shows the class room when set and otherwise the class name.
        if (clickedClass.getClass_room() != null)
            textTitle.setText(getResources().getString(R.string.newDoc) + "\n(" + clickedClass.getClass_room() + ")");
        else
            textTitle.setText(getResources().getString(R.string.newDoc) + "\n(" + clickedClass.getName() + ")");

        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        buttonEffect(sendBtn);
        setDrawableBackground(sendBtn, R.color.darkGray, R.color.darkGray, 10);

        findViewById(R.id.newPdfLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //if any touch is done on the screen escape the keyboard
                hideKeyboard();
                // Returning false hides the keyboard but still lets the touch be handled normally.
                return false;
            }
        });


        //initialise images
        images.add(null);

        clearBtn = (Button) findViewById(R.id.clearBtn);


    }


    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        finishLoading();


        //document sent successfully
        if (service == sendPdfService) {

            //to escape keyboard when sent
            hideKeyboard();

            // After OK on the success dialog, a new PdfsActivity opens with the same class, so the
            // list is fetched again, and this screen closes.
            Runnable okEvent = new Runnable() {
                @Override
                public void run() {
                    //after clicking ok return to the documents list
                    Intent i = new Intent(context, PdfsActivity.class);
                    i.putExtra("CLASS", clickedClass);
                    startActivity(i);
                    finish();
                }
            };

            String msg = getResources().getString(R.string.docSent);

            View main = getLayoutInflater()
                    .inflate(R.layout.one_button_dialog, null);

            showOneBtnDialog(main, msg, okEvent, Constants.SUCCESS_DIALOG);
        }


    }


    public void sendDocument(View view) {

        EditText docTitle = (EditText) findViewById(R.id.docTitle);

        //if title or document is missing message the user
        if (!(!docTitle.getText().toString().isEmpty() && photoAdded)) {

            // The check fails when either part is missing; for example, the title "Homework" with
            // no picked image shows the error dialog.
            Runnable okEvent = new Runnable() {
                @Override
                public void run() {
                }
            };

            String msg = getResources().getString(R.string.chooseTitleAndDoc);
            View main = getLayoutInflater()
                    .inflate(R.layout.one_button_dialog, null);

            showOneBtnDialog(main, msg, okEvent, Constants.ERROR_DIALOG);

        }


        //if all data are ready show dialog for sending
        else {

            // When offline, no dialog is opened here and nothing is sent.
            if (isInternetAvailable(context)) {

                Runnable okEvent = new Runnable() {
                    @Override
                    public void run() {

                        //upload the document, then post data
                        uploadPhoto();

                    }
                };

                String msg = getResources().getString(R.string.sendDoc);
                View main = getLayoutInflater()
                        .inflate(R.layout.two_buttons_dialog, null);

                showTwoBtnsDialog(main, msg, okEvent, Constants.INFO_DIALOG);
            }
        }
    }

    @Override
    public void postData() {

        EditText docTitle = (EditText) findViewById(R.id.docTitle);

        // postData checks the connection again because it runs after the upload, apart from the
        // check in sendDocument.
        if (isInternetAvailable(context)) {

            MSServiceManager serviceManager = MSServiceManager.getInstance();

            sendPdfService = new MSService();

            MSDocument doc = new MSDocument();
            // The document's id carries the teacher login credential, and id_entity ties it to the
            // class.
            doc.setId(getTeacherLoginCredential());
            doc.setTitle(docTitle.getText().toString());
            doc.setId_entity(clickedClass.getId_entity());

            // The source comes from the inherited src_photos list; if that list is empty, the
            // document is sent without one.
            if (photoAdded && src_photos.size() != 0) {
                doc.setDoc(src_photos.get(0));
            }

            //run the send document service
            serviceManager.runSendDocumentService(sendPdfService, this, doc);
        }
    }

    public void uploadPhoto() {

        // Hands the images list and the login credential to the inherited uploader, with this
        // activity as the callback that receives postData.
        uploadPhotos(context, images, getTeacherLoginCredential(), this);

    }

    public void addPhoto(View view) {

        switch (view.getId()) {

            case R.id.img:

                // The image view is looked up before the library opens, so onActivityResult has a
                // view to show the pick in.
                image = (ImageView) findViewById(R.id.img);
                changePhotoFromLibrary(activity, context);

                break;

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            // Request code 1 is the permission request whose grant reopens the library picker; a
            // denial or any other code does nothing.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    changePhotoFromLibrary(activity, context);

                }

            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // Only successful results are applied; a cancelled pick leaves the previous image and the
        // flags as they were.
        if (resultCode == RESULT_OK) {

            changeProfileImage1(requestCode, resultCode, data, image, images, 0);

            clearBtn.setVisibility(View.VISIBLE);

            photoAdded = true;


        }
    }


    public void clearImg(View view) {

        photoAdded = false;

        // Resets the preview to the add-image drawable and hides the clear button again.
        image.setImageResource(R.drawable.addimage);

        clearBtn.setVisibility(View.GONE);


    }

    /**
     * Returns to a new PdfsActivity for the same class, because PdfsActivity finished itself when
     * it opened this screen.
     */
    @Override
    public void back(View view) {
        //return to pdfs activity
        Intent i = new Intent(context, PdfsActivity.class);
        i.putExtra("CLASS", clickedClass);
        startActivity(i);
        //to escape keyboard when leaving
        hideKeyboard();
        finish();


    }


}
