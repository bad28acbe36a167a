package pellezo.schoolms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView turned on its side, read from bottom to top; used for the coloured labels at the
 * edge of notification and exam rows.
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures as a normal TextView with width and height swapped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // super measured with the specs swapped, so swap its result back: e.g. text 200 wide and
        // 40 tall takes 40x200.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // super.onDraw is not called, so the current colour and drawable state are put on the
        // paint here.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Moving to the bottom edge and then turning -90 degrees makes the text run upward from
        // the bottom.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        // Applied after the rotation, so the padding lies along the text's own direction.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
