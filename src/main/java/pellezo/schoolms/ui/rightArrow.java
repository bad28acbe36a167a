/*
 * ImageView that picks its arrow image from the default locale on each draw: left_arrow for Arabic
 * on API levels above JELLY_BEAN and right_arrow otherwise.
 */
package pellezo.schoolms.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import pellezo.schoolms.R;

import java.util.Locale;

public class rightArrow extends ImageView {

    public rightArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)

    @Override
    protected void onDraw(Canvas canvas) {
        // For Arabic on API levels above JELLY_BEAN the arrow is flipped to point left for
        // right-to-left layouts.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("ar") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            setImageResource(R.drawable.left_arrow);

        else setImageResource(R.drawable.right_arrow);
        // Called after the image is set so that this frame draws the arrow just chosen.
        super.onDraw(canvas);
    }
}
