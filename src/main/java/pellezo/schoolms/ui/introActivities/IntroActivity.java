/*
 * Shows the intro layout, puts the intro title in the header and sets the regular font on the
 * layout's texts.
 */
package pellezo.schoolms.ui.introActivities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.BaseActivity;

/**
 * The app's introduction, opened from the start screen's intro button; back returns there.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.introTitle));

        // Runs after setContentView, because the layout must be inflated before its texts can be
        // found and styled.
        setAllTextsStyle((LinearLayout) findViewById(R.id.intro_layout), "fonts/Montserrat-Regular.otf");
    }
}
