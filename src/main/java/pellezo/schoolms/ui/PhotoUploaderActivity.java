/*
 * Base activity for screens that upload several photos and then post a form once every upload has
 * finished. addedPhotos must hold the number of photos being uploaded. Each successful upload adds
 * the filename the server returns to src_photos and increments uploadedImgsCount. When the count
 * reaches addedPhotos, postData runs. A response that cannot be read as a JSON array whose first
 * object has a filename is treated as a failure and shown in an error dialog.
 */
package pellezo.schoolms.ui;

import android.util.Log;
import android.view.View;

import pellezo.schoolms.R;
import pellezo.schoolms.UploadPhotoListener;
import pellezo.schoolms.model.UploadPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhotoUploaderActivity extends BaseActivity implements UploadPhotoListener {
    protected int uploadedImgsCount = 0;
    protected int addedPhotos = 0;
    protected List<String> src_photos = new ArrayList<>();

    public PhotoUploaderActivity(){
        super();
    }

    @Override
    public void UploadPhotoBegin(UploadPhoto uploader) {
        beginLoading();
        Log.d("hi", "UploadPhotoBegin: ");
    }

    @Override
    public void UploadPhotoSuccessed(UploadPhoto uploader, String response) {
        // The count rises only when the response gives a filename, so postData runs with one
        // filename per photo.
        finishLoading();

        //get the filename uploaded photo to post
        JSONObject img = null;
        try {
            // A response such as [{"filename":"a.jpg"}] adds a.jpg to src_photos.
            img = new JSONArray(response).getJSONObject(0);
            src_photos.add(img.getString("filename"));
            ++uploadedImgsCount;
        } catch (JSONException e) {
            Log.d("JSONException", "UploadPhotoSuccessed: " + e.getMessage());
            UploadPhotoFailed(uploader, e.getMessage(), -1);
            return;
        }

        //if all photos uplodaed -> post
        if (uploadedImgsCount == addedPhotos) {
            postData();
        }

    }

    @Override
    public void UploadPhotoFailed(UploadPhoto uploader, String error, int httpCode) {
        finishLoading();
        // Does nothing, so OK only closes the error dialog.
        Runnable ok = new Runnable() {

            @Override
            public void run() {

            }
        };
        View dialog = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
        showOneBtnDialog(dialog, error, ok, Constants.ERROR_DIALOG);
    }

    protected abstract void postData();
}
