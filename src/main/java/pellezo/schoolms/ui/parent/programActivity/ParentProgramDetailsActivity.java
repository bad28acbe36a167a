package pellezo.schoolms.ui.parent.programActivity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.common.programActivity.ProgramDetailsActivity;

/**
 * This form is accessible from the parent account when he clicks on a
 * specific student to see the details of the student's program.
 **/

public class ParentProgramDetailsActivity extends ProgramDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// hide the note title and the layout containing the notes
		TextView noteTitle2 = (TextView) findViewById(R.id.noteTitle2);
		// 8 is the value of View.GONE: the views are removed from the layout and take no space.
		noteTitle2.setVisibility(8);
		LinearLayout noteLayout = (LinearLayout) findViewById(R.id.noteLayout);
		noteLayout.setVisibility(8);

		// get the studentname from shared prefs and display it in the title
		String studentName = getSharedPrefs().getString("studentName", null);

		// The key is missing if the details screen opens without ParentProgramActivity having
		// stored a name first; the title then keeps its layout text.
		if (studentName != null) {

			TextView textTitle = (TextView) findViewById(R.id.title);
			textTitle.setText(getResources().getString(R.string.headerText4) + "\n" + "("
					+ studentName + ")");
		}
	}
}
