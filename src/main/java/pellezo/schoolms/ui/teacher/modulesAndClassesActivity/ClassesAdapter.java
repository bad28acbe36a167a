/*
 * Lists a teacher's classes one row per class, showing the class name's initial, its name and its
 * student count. Each row opens the activity class given to the constructor, passing the class,
 * the teacher and extras that depend on which activity that is. Row views are reused: a ViewHolder
 * is stored in each view's tag so later binds skip the lookups. The send-message button carries
 * its class object in its tag, so a handler that receives the button, such as sendMsg in
 * ModulesAndClassesActivity, can read the class from it.
 */
package pellezo.schoolms.ui.teacher.modulesAndClassesActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.common.notificationsActivity.AgendaNotifActivity;
import pellezo.schoolms.ui.parent.reportsActivity.ListOfReportsActivity;

import java.util.List;

/**
 * Positions are plain indexes into msClasses; the adapter only reads the list and never changes
 * it.
 */
public class ClassesAdapter extends ListDataAdapter {

	private Activity context;
	List<MSClassWithEvaluations> msClasses;
	Class activityToOpenLater;
	MSTeacher teacher;
	
	/**
	 * Keeps references to the arguments; the Activity is used both to inflate rows and to start
	 * the activity that a row opens.
	 */
	public ClassesAdapter(Activity context,
			List<MSClassWithEvaluations> msClasses, Class activityToOpenLater, MSTeacher teacher) {
		super();
		
		this.context = context;
		this.msClasses = msClasses;
		this.activityToOpenLater = activityToOpenLater;
		this.teacher = teacher;
	}

	@Override
	public int getCount() {
		return msClasses.size();
	}

	@Override
	public MSClassWithEvaluations getItem(int position) {
		return msClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id names a different class whenever the list order
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater vi;
		final View view;
		// A row is inflated only when the ListView has no view to recycle; otherwise the holder
		// saved in the recycled view's tag is reused.
		if (v == null) {
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.modules_classes_item, null);
			holder = createViewHolder(v);
			v.setTag(holder);
		} else {
			view = v;
			holder = (ViewHolder) view.getTag();
		}

		if (msClasses.size() != 0) {
			
			final MSClassWithEvaluations classRoom = msClasses.get(position);
			// Only the first character is shown, upper-cased, so "math" gives "M"; an empty name
			// throws StringIndexOutOfBoundsException here.
			String firstLetter = Character.toString(
					classRoom.getName().charAt(0)).toUpperCase();
			holder.class_first_letter = (TextView) v
					.findViewById(R.id.class_first_letter);
			// Builds the initial's background from the gray and lightBlue colour resources.
			setDrawableBackground(context,
					holder.class_first_letter, R.color.gray,
					R.color.lightBlue, 3);
			holder.class_first_letter.setText(firstLetter);

			holder.classTitle.setText(classRoom.getName());
			
			// Set visible on each bind, because a recycled row keeps whatever state it had before.
			holder.sendMsgBtn.setVisibility(View.VISIBLE);
			holder.sendMsgBtn.setTag(classRoom); // set the class object to the button tag to retrieve it later

			String studentsNbr = Integer.toString(classRoom
					.getCountStudents());
			setTextStyle(holder.students_nbr,"fonts/Montserrat-Light.otf");
			// The label is the classesText1 string, a space, then the count, so 25 students reads
			// "<classesText1> 25".
			holder.students_nbr.setText(context.getResources().getString(R.string.classesText1)+" "+studentsNbr);

			// A new listener is set on each bind so that it captures this position's class, not
			// the one a recycled view showed before.
			holder.class_adapter_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					// The two activities are told apart by comparing Class objects, so each one
					// gets only its own flag: isTeacherAgenda or classReports.
					Intent intent = new Intent(context,
							activityToOpenLater);
					// opens the notifications activity in teacher mode
					if (activityToOpenLater == AgendaNotifActivity.class)
						intent.putExtra("isTeacherAgenda", true);

					// display the list of reports for the whole class
					if (activityToOpenLater == ListOfReportsActivity.class)
						intent.putExtra("classReports", true);
					intent.putExtra("CLASS", classRoom);
					intent.putExtra("TEACHER", teacher);
					// The role string is always "supervisor", and classID repeats the class id for
					// screens that read only the id.
					intent.putExtra("teacherOrParent", "supervisor");
					intent.putExtra("classID", classRoom.getId_class());
					
					 
					context.startActivity(intent);
					
					
				}
			});
		
		}
		
		return v;
	}

	
	/**
	 * Looks up each child view once; uploadBtn and line are left null because the layout lookups
	 * here never set them.
	 */
	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.class_first_letter = (TextView) v
				.findViewById(R.id.class_first_letter);
		holder.classTitle = (TextView) v.findViewById(R.id.class_title);

		holder.students_nbr = (TextView) v.findViewById(R.id.students_nbr);
		holder.sendMsgBtn = (Button) v.findViewById(R.id.sendMsgBtn);

		holder.class_adapter_layout = (RelativeLayout) v
				.findViewById(R.id.class_adapter_layout);

		return holder;
	}
	
	
	
	
	private static class ViewHolder {
		public TextView classTitle, students_nbr;
		public TextView class_first_letter;
		public Button sendMsgBtn, uploadBtn;
		public View line;
		public RelativeLayout class_adapter_layout;
	}
	
	


}
