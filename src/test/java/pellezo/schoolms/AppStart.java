/*
 * Renders the start screen without a device and saves it as a picture. After the server starts,
 * FirstActivity is built and the test idles until the version label has text, so what follows
 * captures the filled screen. printTexts walks the decor view tree depth-first to print the
 * labels. The same decor view is then measured and laid out at the display size, drawn into a
 * bitmap, and written as PNG.
 */
package pellezo.schoolms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pellezo.schoolms.ui.introActivities.FirstActivity;

/**
 * Starts the program: the API server replacement, then the start screen (FirstActivity) under
 * Robolectric. Prints the texts on screen and writes the screen to target/start-screen.png.
 * Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView version = (TextView) activity.findViewById(R.id.versionTxt);
        // The label is still empty when setup returns, so the test keeps idling until it has text;
        // printing or drawing before then would show a blank version line.
        AppHarness.idleUntil(() -> version.getText().length() > 0);

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        // The display size comes from the qualifiers in @Config: 411dp by 731dp at xxhdpi density
        // 3 gives about 1233 by 2193 pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs make the decor view fill the display; a view that has not been measured
        // and laid out can have zero size and draw nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        // ARGB_8888 uses four bytes per pixel, so 1233 by 2193 pixels take roughly 10.8 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root
        // under the Maven command, and FileOutputStream does not create the target folder itself.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Visibility is checked only on the TextView itself and not on its parents, so texts inside a
     * hidden container are still printed. Subclasses such as Button and EditText count as
     * TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
