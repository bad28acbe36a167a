/*
 * Lists teachers as rows with their initials and full name, and opens either the chat screen or
 * the profile screen when a row is tapped. The caller picks the target with fromMsgs and passes
 * teacherOrParent through to the profile screen, which uses it to hide some fields. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.teacher.directionMsgsActivity.TeachersChatActivity;

import java.util.List;

public class TeachersSearchAdapter extends ListDataAdapter{
	private Context context;
	List<MSTeacher> teachers;
	/**
	 * When true, a tap opens the chat; when false, it opens the profile details.
	 */
	Boolean fromMsgs;
	/**
	 * Forwarded unchanged as the "teacherOrParent" extra; the value "supervisor" makes the profile
	 * screen hide the SMS code and salary.
	 */
	String teacherOrParent;
	public TeachersSearchAdapter(Context context, List<MSTeacher> teachers,String teacherOrParent, Boolean fromMsgs) {
		this.context = context;
		this.teachers = teachers;
		this.teacherOrParent = teacherOrParent;
		this.fromMsgs = fromMsgs;
	}
	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public MSTeacher getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// New rows are inflated and given a holder; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.search_adapter, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(teachers.size()!=0){
			/**
			 * For teacher list,
			 *  Prof_Name[0,1]
			 */
			String firstLetter = Character
					.toString(teachers.get(position).getFirst_name()
							.charAt(0))
					.toUpperCase()
					+ Character.toString(
							teachers.get(position).getLast_name().charAt(0))
							.toUpperCase();

			holder.name_first_letter.setText(firstLetter);
				
			holder.name.setText(teachers.get(position).getFirstPlusLastName());
			// The classroom field of the shared row layout is not used for teachers.
			holder.classroom.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so a recycled row captures its current position and
		// opens the right teacher.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(fromMsgs){
					Intent intent = new Intent(context,TeachersChatActivity.class);
					intent.putExtra("TEACHER", teachers.get(position));
					intent.putExtra("isAdminTeacherMsg", true);
					context.startActivity(intent);
				}
				else{
					// The "prof" and "teacherOrParent" keys match what
					// TeacherSearchDetailsActivity reads in onCreate.
					Intent intent = new Intent(context,TeacherSearchDetailsActivity.class);
					intent.putExtra("prof", teachers.get(position));
					intent.putExtra("teacherOrParent", teacherOrParent);
					context.startActivity(intent);
				}
				
			}
		});
		
		return convertView;
	}
	private static class ViewHolder {
		public TextView name,classroom,name_first_letter;
		public RelativeLayout search_row;
	}
	

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView)v.findViewById(R.id.name);
		holder.classroom = (TextView)v.findViewById(R.id.classroom);
		holder.name_first_letter = (TextView)v.findViewById(R.id.name_first_letter);
		holder.search_row = (RelativeLayout)v.findViewById(R.id.search_row);
		return holder;
	}
}
