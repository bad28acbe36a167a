/*
 * Builds the rows of an expandable list in which each group is a module name and its one child is
 * a form for editing that module's lesson, homework and exam text. The group lists come from a map
 * keyed by the group names. Group rows show an edit button when collapsed and confirm/cancel
 * buttons when expanded. Each text field's watcher writes every edit straight into fields of the
 * hosting AgendaNotifActivity, along with a changed flag, so the edited values live in the
 * activity rather than here.
 */
package pellezo.schoolms.ui.common.notificationsActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.agenda.MSAgendaContent;

import java.util.List;
import java.util.Map;

public class EditableAgendaAdapter extends BaseExpandableListAdapter{

	private Activity context;
	/**
	 * Keyed by the names in groupList; a name with no entry makes getChild return null for that
	 * group.
	 */
	private Map<String, List<MSAgendaContent>> agendaCollections;
	private List<String> groupList;

	/**
	 * The context must really be an AgendaNotifActivity, because the text watchers cast it to that
	 * type on the first edit. Both collections are kept as given, not copied.
	 */
	public EditableAgendaAdapter(Activity context, List<String> groupList,
			Map<String, List<MSAgendaContent>> agendaCollections) {
		this.context = context;
		this.agendaCollections = agendaCollections;
		this.groupList = groupList;
	}

	/**
	 * childPosition is ignored, so every position of a group returns the same list.
	 */
	public Object getChild(int groupPosition, int childPosition) 
	{
		// the whole agenda list of the group is its single child
		return agendaCollections.get(groupList.get(groupPosition)) ;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is not reused, so each call also
		// attaches new watchers to new fields.
		final View view = context.getLayoutInflater().inflate(R.layout.editable_agenda_item, null);
		List<MSAgendaContent> agendas = (List<MSAgendaContent>) getChild(groupPosition, childPosition);

		EditText contentLesson = (EditText)view.findViewById(R.id.contentLesson);	// lessons' contents
		TextView headerLesson = (TextView)view.findViewById(R.id.headerLesson);	
		EditText contentHomework = (EditText)view.findViewById(R.id.contentHomework);	// homework's contents
		TextView headerHomework = (TextView)view.findViewById(R.id.headerHomework);
		EditText contentExam = (EditText)view.findViewById(R.id.contentExam);	// exams' contents
		TextView headerExam = (TextView)view.findViewById(R.id.headerExam);

		// For each type the last non-empty entry wins, since later matches overwrite the text:
		// lessons "A" then "B" leave "B" shown. Null entries and empty contents are skipped. The
		// list itself must not be null here, because the loop iterates it directly.
		Boolean lessonFound = false, homeworkFound = false, examFound = false;
		for(MSAgendaContent agenda : agendas){
			if(agenda != null && agenda.getType().equals("lesson") && !agenda.getContent().isEmpty()){
				contentLesson.setText(agenda.getContent());
				lessonFound = true;
			}
			else if(agenda != null && agenda.getType().equals("homework") && !agenda.getContent().isEmpty()){
				contentHomework.setText(agenda.getContent());
				homeworkFound = true;
			}
			else if(agenda != null && agenda.getType().equals("exam") && !agenda.getContent().isEmpty()){
				contentExam.setText(agenda.getContent());
				examFound = true;
			}
		}
		// A type with no non-empty entry gets an explicitly blank field.
		if(!lessonFound)
			contentLesson.setText("");
		if(!homeworkFound)
			contentHomework.setText("");
		if(!examFound)
			contentExam.setText("");

		// settup custom font "light"
		contentLesson.setTypeface(Typeface.createFromAsset(contentLesson.getContext().getAssets(),"fonts/Montserrat-Light.otf"));
		headerLesson.setTypeface(Typeface.createFromAsset(headerLesson.getContext().getAssets(),"fonts/Montserrat-Light.otf"));
		contentHomework.setTypeface(Typeface.createFromAsset(contentHomework.getContext().getAssets(),"fonts/Montserrat-Light.otf"));
		headerHomework.setTypeface(Typeface.createFromAsset(headerHomework.getContext().getAssets(),"fonts/Montserrat-Light.otf"));
		contentExam.setTypeface(Typeface.createFromAsset(contentExam.getContext().getAssets(),"fonts/Montserrat-Light.otf"));
		headerExam.setTypeface(Typeface.createFromAsset(headerExam.getContext().getAssets(),"fonts/Montserrat-Light.otf"));

		// when info is changed
		contentLesson.addTextChangedListener(new TextWatcher(){
			// The watchers are attached only after the setText calls above, so filling the fields
			// does not fire them. Any later change, including one that empties the field, stores
			// the whole current text in the activity and sets its lessonChanged flag.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				((AgendaNotifActivity)context).lesson = s.toString();
				((AgendaNotifActivity)context).lessonChanged = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same pattern for homework, writing the activity's homework text and homeworkChanged
		// flag.
		contentHomework.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				((AgendaNotifActivity)context).homework = s.toString();
				((AgendaNotifActivity)context).homeworkChanged = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same pattern for exams, writing exam and examChanged.
		contentExam.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				((AgendaNotifActivity)context).exam = s.toString();
				((AgendaNotifActivity)context).examChanged = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child, the editing form, whatever the size of the group's list; an empty list
		// still gives one form with blank fields.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Used only to choose the header text; unlike getChildView, this method handles a null or
		// empty list.
		List<MSAgendaContent> agendas = (List<MSAgendaContent>) getChild(groupPosition, 0);

		String module = (String) getGroup(groupPosition);

		LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inf.inflate(R.layout.editable_agenda_group, null); 

		// header styling
		TextView moduleTxt = (TextView)view.findViewById(R.id.module);
		moduleTxt.setTypeface(Typeface.createFromAsset(moduleTxt.getContext().getAssets(),"fonts/Montserrat-Bold.otf"));
		// A group with at least one entry gets a trailing marker: "Math" with two entries shows
		// "Math       >", and with none shows just "Math".
		if(agendas == null || agendas.size() == 0)
			moduleTxt.setText(module);
		else
			moduleTxt.setText(module + "       >");
		
		Button confirmBtn = (Button)view.findViewById(R.id.confirmBtn);
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		Button editBtn = (Button)view.findViewById(R.id.editBtn);

		// Each button carries its group position as its tag, so a handler reading the tag can tell
		// which group was clicked.
		editBtn.setTag(groupPosition);
		confirmBtn.setTag(groupPosition);
		cancelBtn.setTag(groupPosition);

		// Focusable buttons inside a list row take the touch focus from the row, which would stop
		// the group row from getting clicks and expanding.
		confirmBtn.setFocusable(false);
		cancelBtn.setFocusable(false);
		editBtn.setFocusable(false);


		// INVISIBLE rather than GONE keeps the buttons' space, so the header layout does not shift
		// between the expanded and collapsed states.
		if(isExpanded){
			confirmBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.INVISIBLE);
		} 
		else{
			confirmBtn.setVisibility(View.INVISIBLE);
			cancelBtn.setVisibility(View.INVISIBLE);
			editBtn.setVisibility(View.VISIBLE);
		}

		// make all items in rows with even position have background "gray"
		if(groupPosition%2 == 0)
			view.setBackgroundColor(Color.parseColor("#f2f2f4"));


		return view;

	}

	@Override
	public boolean hasStableIds() {
		// The ids are the positions (see getGroupId and getChildId), so they identify the same
		// item only while the group list keeps its order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


}
