/*
 * Backs the expandable absence list: each group is a student name and each child one absence day
 * of that student. Groups come from the name list in order, and children are found by looking the
 * group's name up in the name-to-days map, so every name in the list needs a non-null entry there.
 * Both group and child rows are inflated fresh from the same row layout on every call instead of
 * reusing convertView.
 */
package pellezo.schoolms.ui.teacher.abscenceActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import pellezo.schoolms.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AbsenceHistoryAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Keyed by student name; each value is that student's absence days in display order.
     */
    Map<String, List<Date>> absentsCollections;
    private List<String> groupList;

    public AbsenceHistoryAdapter(Activity context, List<String> groupList, Map<String, List<Date>> absentsCollections)
    {
        this.context = context;
        this.absentsCollections = absentsCollections;
        this.groupList = groupList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: take the name at groupPosition, then index its list; for group 1 named
        // "B" with days [d0, d1], child 1 returns d1.
        return absentsCollections.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within a group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        Date absenceDay = (Date) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.agenda_group, null);
        TextView absenceTxt = (TextView) convertView
                .findViewById(R.id.module);
        // Child rows get the gradient drawable, while group rows get a solid color in
        // getGroupView.
        absenceTxt.setBackgroundResource(R.drawable.gradient);
        // The pattern gives a short weekday, a two-digit day, the full month name and a four-digit
        // year, in the device's default locale; a new formatter is built for each row.
        SimpleDateFormat met = new SimpleDateFormat("EEE, dd MMMM yyyy");
        String date = met.format(absenceDay);
        absenceTxt.setText(date);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of that student's list; a name with no list in the map throws
        // NullPointerException here.
        return absentsCollections.get(groupList.get(groupPosition)).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String studentName = (String) getGroup(groupPosition);
        LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inf.inflate(R.layout.agenda_group, null);
        TextView studentTxt = (TextView) convertView
                .findViewById(R.id.module);
        // The label carries the number of days, e.g. a student with three absences shows as "Name
        // (3)".
        studentTxt.setText(studentName + " (" + getChildrenCount(groupPosition) + ")");
        // The font is loaded from assets again on every group view.
        studentTxt.setTypeface(Typeface.createFromAsset(studentTxt.getContext().getAssets(), "fonts/Montserrat-Bold.otf"));

        // Even positions 0, 2, 4 take one background and odd positions the other, both with white
        // text, so adjacent groups alternate.
        if(groupPosition % 2 == 0) {
            studentTxt.setBackgroundColor(Color.parseColor("#00AEEF"));
            studentTxt.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            studentTxt.setBackgroundColor(Color.parseColor("#3580BD"));
            studentTxt.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Loads the typeface at the given asset path on each call and applies it when the view is a
     * TextView or one of the listed kinds; any other view is left unchanged.
     */
    public void setTextStyle(View view, String font) {

        if(view instanceof TextView) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), font);
            TextView txt = (TextView) view;

            txt.setTypeface(typeFace);
        } else if(view instanceof Button) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), font);
            Button button = (Button) view;

            button.setTypeface(typeFace);
        } else if(view instanceof EditText) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), font);
            EditText editText = (EditText) view;

            editText.setTypeface(typeFace);
        } else if(view instanceof RadioButton) {
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), font);
            RadioButton radioButton = (RadioButton) view;

            radioButton.setTypeface(typeFace);
        }
    }
}
