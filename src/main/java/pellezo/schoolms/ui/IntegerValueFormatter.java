/*
 * Formats chart values as whole numbers by rounding, so 3.5 shows as 4 and -2.5 as -2.
 */
package pellezo.schoolms.ui;

import com.github.mikephil.charting.utils.ValueFormatter;

public class IntegerValueFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return Math.round(value)+"";
    }
}
