package pellezo.schoolms.model;

import android.os.AsyncTask;

import pellezo.schoolms.UploadPhotoListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one file with its parameters to a URL as a multipart form (the file under "file", each
 * parameter as a form part) off the main thread. The listener hears the begin, then on the main
 * thread either the success with the answer body or the failure with the answer and the HTTP code
 * (-1 when no answer came).
 */
public class UploadPhoto extends AsyncTask<Void, Void, String> {
    /**
     * One client is shared by all uploads, so OkHttp reuses its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final String filePath;
    private final String url;
    private final Map<String, String> params;
    private final UploadPhotoListener listener;
    /**
     * Stays -1 when the call throws before any answer, and that value reaches the failure
     * callback.
     */
    private int httpCode = -1;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible on the main thread.
     */
    private boolean successed;

    public UploadPhoto(String filePath, String url, Map<String, String> params, UploadPhotoListener listener) {
        this.filePath = filePath;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the upload starts.
        listener.UploadPhotoBegin(this);
    }

    @Override
    protected String doInBackground(Void... voids) {
        File file = new File(filePath);
        // Null for an unknown extension; the part then goes out as application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Parts are written in the order added, so the parameters come before the file in the
        // body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse(contentType != null ? contentType : "application/octet-stream"), file));

        Request request = new Request.Builder().url(url).post(body.build()).build();
        // try-with-resources closes the response and frees the connection even when reading the
        // body throws.
        try (Response response = client.newCall(request).execute()) {
            httpCode = response.code();
            successed = response.isSuccessful();
            // A missing body gives an empty answer rather than null.
            return response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            // On an I/O failure the answer is the exception message, which may be null.
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        if (successed)
            listener.UploadPhotoSuccessed(this, answer);
        else
            listener.UploadPhotoFailed(this, answer, httpCode);
    }
}
