package pellezo.schoolms.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what a URL answers into a file; used off the main thread by BaseActivity's PDF download.
 */
public class FileDownloader {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Returns false, and leaves the file as it was, when the server does not answer with success
     * or the connection fails.
     */
    public static boolean downloadFile(String fileUrl, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.connect();
            int code = connection.getResponseCode();
            // Only 2xx answers are saved; e.g. 404 returns false before any file is touched.
            if (code < 200 || code >= 300)
                return false;

            InputStream in = connection.getInputStream();
            // Writes to a ".part" file first, so a failed download never leaves a half-written
            // file under the final name.
            File part = new File(file.getPath() + ".part");
            FileOutputStream out = new FileOutputStream(part);
            boolean done = false;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                done = true;
            } finally {
                // When the copy throws, the partial file is removed and the exception goes on to
                // the catch below.
                if (!done) {
                    part.delete();
                    out.close();
                }
            }
            in.close();
            // If the rename fails, the part file is removed and the target stays as it was.
            if (!part.renameTo(file)) {
                part.delete();
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null)
                connection.disconnect();
        }
    }
}
