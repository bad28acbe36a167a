/*
 * Adapts a flat list that mixes module headers (MSModuleWithClasses) and class rows
 * (MSClassWithEvaluations), filled through addItem and read through getItem. The two kinds are
 * reported as separate view types, and getView inflates a fresh layout on every call according to
 * the item's type. A class row shows its room's initial, its name and its student count, and opens
 * activityToOpenLater, by default ExamsListActivity, with the class and teacher. The send-message
 * button appears only when gridPosition is 4. buttonEffect adds fade feedback on touch to the
 * clickable area of a class row.
 */
package pellezo.schoolms.ui.teacher.modulesAndClassesActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSModuleWithClasses;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.evaluation.MSCountEvalByScore;
import pellezo.schoolms.model.evaluation.MSGradeEval;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.teacher.notesActivity.ExamsListActivity;

import java.util.List;
import java.util.Map;

/**
 * Items are Objects; their runtime type alone decides the layout and the behaviour.
 */
public class ModulesAndClassesAdapter extends ListDataAdapter {

	Class activityToOpenLater;
	int gridPosition;
	MSGradeEval msgrade;
	Map<String, String> MAP_ID_MODULE;
	MSTeacher teacher;
	
	/**
	 * 0 is a module header and 1 is a class row; ListView requires getItemViewType to return only
	 * values below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = getItem(position);
		// Anything that is not a class row, module headers included, is reported as type 0.
		if(obj instanceof MSClassWithEvaluations)
			return 1;

		return 0;
	}
	
	/**
	 * gridPosition is kept only to decide whether class rows show the send-message button.
	 */
	public ModulesAndClassesAdapter(Context context, Class activityToOpenLater, MSTeacher teacher, int gridPosition) {
		super();
		this.context = context;
		this.activityToOpenLater = activityToOpenLater;
		this.teacher = teacher;
		this.gridPosition = gridPosition;
		if(activityToOpenLater == null)
			this.activityToOpenLater = ExamsListActivity.class;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		LayoutInflater vi;
		Object obj = getItem(position);

		// Class row: the view passed in is ignored and a new one is inflated each time.
		if(obj instanceof MSClassWithEvaluations){
			vi = LayoutInflater.from(context);
			v = vi.inflate(R.layout.modules_classes_item, null);
			
			holder = new ViewHolder();
			setAllTextsStyle((ViewGroup) v,"fonts/Montserrat-Regular.otf");
			final MSClassWithEvaluations classWithEvaluations = (MSClassWithEvaluations) obj;
			holder.line = v.findViewById(R.id.line);
			// The activity marks the last class of each module, so the divider is hidden under it.
			if(classWithEvaluations.getIsLastItem()){
				holder.line.setVisibility(View.GONE);
			}
			String classRoom = classWithEvaluations.getClass_room();
			// A null room leaves the initial unset and the title empty; an empty room would throw
			// on charAt(0).
			if(classRoom != null)
			{
				final String firstLetter = Character.toString(
						classRoom.charAt(0)).toUpperCase();
				holder.class_first_letter = (TextView) v
						.findViewById(R.id.class_first_letter);
				setDrawableBackground(context,
						holder.class_first_letter, R.color.gray,
						R.color.lightBlue, 3);
				holder.class_first_letter.setText(firstLetter);
			}

			holder.classTitle = (TextView) v.findViewById(R.id.class_title);
			// The title shows the class room, not the class name.
			holder.classTitle.setText(classRoom);

			String studentsNbr = Integer.toString(classWithEvaluations
					.getCountStudents());
			holder.students_nbr = (TextView) v.findViewById(R.id.students_nbr);
			setTextStyle(holder.students_nbr,"fonts/Montserrat-Light.otf");
			holder.students_nbr.setText(context.getResources().getString(R.string.classesText1)+" "+studentsNbr);
			
			
			holder.sendMsgBtn = (Button) v.findViewById(R.id.sendMsgBtn);
			
			// The tag is what sendMsg reads to know which class to message.
			if(gridPosition == 4){
				holder.sendMsgBtn.setVisibility(View.VISIBLE);
				holder.sendMsgBtn.setTag(classWithEvaluations);
			}
			else
				holder.sendMsgBtn.setVisibility(View.GONE);
			

			holder.class_adapter_layout = (RelativeLayout) v
					.findViewById(R.id.class_adapter_layout);
			buttonEffect(holder.class_adapter_layout);

			// The listener captures this row's class; the teacher comes from the constructor.
			holder.class_adapter_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(context,
							activityToOpenLater);
					intent.putExtra("CLASS", classWithEvaluations);
					intent.putExtra("TEACHER", teacher);
		            
					context.startActivity(intent);
					
				}
			});
			v.setTag(holder);
		}
		else if(obj instanceof MSModuleWithClasses){
			vi = LayoutInflater.from(context);
			v = vi.inflate(R.layout.modules_classes_section, null);

			holder = new ViewHolder(); 
			holder.moduleTxt = (TextView) v.findViewById(R.id.module);
			MSModuleWithClasses moduleWithClasses = (MSModuleWithClasses) obj;
			holder.moduleTxt.setText(moduleWithClasses.getModule());
			setTextStyle(holder.moduleTxt,"fonts/Montserrat-Regular.otf");
			
			v.setTag(holder);
		}
		
		// An item of neither type returns the view passed in unchanged, which may be null.
		return v;
	}

	
	/**
	 * Writes each grade's count into the TextView with the matching id: PASSABLE uses ids[0] and
	 * EXCELLENT uses ids[4], so ids needs at least 5 entries; any other grade is skipped.
	 */
	private void setEvalCount(List<MSCountEvalByScore> msCountEvals, int ids[], View v){
		for (MSCountEvalByScore msCountEval : msCountEvals) {
			MSGradeEval grade = msCountEval.getGrade();
		
			switch (grade) {
				case PASSABLE:
					setCount(msCountEval, ids[0], v);
					break;
				case ASSEZ_BIEN: 
					setCount(msCountEval, ids[1], v);
					break;	
				case BIEN:
					setCount(msCountEval, ids[2], v);
					break;
				case TRES_BIEN:
					setCount(msCountEval, ids[3], v);
					break;
				case EXCELLENT:
					setCount(msCountEval, ids[4], v);
					break;
				default:
					break;
			}
		}
	}

	private void setCount(MSCountEvalByScore mscounteval, int id, View v){
		// The id must name a TextView inside v, or findViewById returns null and setText throws.
		TextView countTxt = (TextView) v.findViewById(id);
		countTxt.setText(Integer.toString(mscounteval.getCount()));
	}

	// fades the touched view as press feedback, without consuming the touch
	public static void buttonEffect(View button){
		// Every touch event, including moves and the release, starts a new fade from full opacity
		// to 0.1 alpha.
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AlphaAnimation buttonClick = new AlphaAnimation(1.0F, 0.1F);
				v.startAnimation(buttonClick);
				return false;
			}
		});
	}

	   /**
	    * Holder shared by both row kinds; each kind fills only its own fields, and uploadBtn is
	    * never set here.
	    */
	   public static class ViewHolder{
	      public TextView classTitle, students_nbr;
		   	  public RelativeLayout class_adapter_layout;
	          public TextView class_first_letter, moduleTxt;
	          public Button sendMsgBtn, uploadBtn;
	          public View line;
	   }	

	



     
}
