package pellezo.schoolms.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;

/**
 * Makes profile photos round: decodes a picture file at about the size the app shows, and crops a
 * bitmap to the largest circle it holds.
 */
public class CircleShape {

    /**
     * Size in pixels the photos are decoded for.
     */
    public static int desiredWidth = 200;
    /**
     * Public and mutable; decodeFile does not read them, so callers pass the size they want.
     */
    public static int desiredHeight = 200;

    /**
     * Decodes the file, halving the sample size while both sides stay at or above the wanted
     * size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: no pixels are decoded, just outWidth and outHeight filled in.
        BitmapFactory.decodeFile(file.getPath(), options);

        int scale = 1;
        // 1600x1200 for 200x200: scale goes 1, 2, 4 and stops because 1200/4/2 = 150 < 200, so the
        // image decodes at about 400x300. A file that cannot be read reports a width of -1, scale
        // stays 1, and the second decode returns null.
        while (options.outWidth / scale / 2 >= width && options.outHeight / scale / 2 >= height) {
            scale *= 2;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Returns a square bitmap with the centre of the given one inside a circle and transparent
     * corners, or null when the given bitmap is null.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the centre square into place: a 300x200 bitmap gives size 200 and a 50 px shift
        // to the left.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // A new ARGB_8888 bitmap starts transparent, so only the circle of radius size/2 is
        // painted.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
