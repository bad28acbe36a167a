/*
 * Expandable list adapter for one module's notes: each group row is an exam header for a note, and
 * each group has exactly one child row that shows the class minimum and maximum and a progress
 * bar. Groups come from groupList by position, and the child is looked up in notesCollections
 * using the group's note as the key. Both views are inflated fresh on every call without reusing
 * convertView, and fonts are loaded from assets each time.
 */
package pellezo.schoolms.ui.parent.notesActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.note.MSNote;
import pellezo.schoolms.ui.Constants;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotesAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Map<MSNote, MSNote> notesCollections;
    private List<MSNote> groupList;

    public NotesAdapter(Activity context, List<MSNote> groupList,
                        Map<MSNote, MSNote> notesCollections) {
        this.context = context;
        this.notesCollections = notesCollections;
        this.groupList = groupList;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child; a note with no entry in
        // the map yields null.
        return notesCollections.get(groupList.get(groupPosition));
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        MSNote note = (MSNote) getChild(groupPosition, childPosition);

        LayoutInflater inflater = context.getLayoutInflater();
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.otf");

        View view = inflater.inflate(R.layout.notes_item, parent, false);

        TextView minNote = (TextView) view.findViewById(R.id.min_note);
        minNote.setTypeface(typeFace);
        // Min and max arrive as strings and are shown as label plus value over the exam's
        // max_note.
        minNote.setText(context.getResources().getString(R.string.notesText4) + note.getMin()+"/"+Integer.toString(note.getMax_note()));

        TextView maxNote = (TextView) view.findViewById(R.id.max_note);
        maxNote.setTypeface(typeFace);
        maxNote.setText(context.getResources().getString(R.string.notesText5) + note.getMax()+"/"+Integer.toString(note.getMax_note()));

        ProgressBar noteProgress = (ProgressBar) view.findViewById(R.id.notes_progressBar);
        // The student's note is truncated to an int before the progress is computed.
        int studentNote = (int) note.getNote();
        double max = 0.0;
        double min = 0.0;
        // A min or max that will not parse stays at 0.0.
        try {
            max = Double.parseDouble(note.getMax());
        }catch (NumberFormatException e){

        }
        try {
            min = Double.parseDouble(note.getMin());
        }catch (NumberFormatException e){

        }
        // Position of the student's note between the exam's min and max, in percent
        double prog = 0.0;
        // Equal bounds would divide by zero, so progress stays 0. Example: min 8, max 18, note 15
        // gives (15-8)*100/10 = 70.
        if(min != max)
            prog = ((studentNote - min)*100) / (max-min);
        noteProgress.setProgress((int)prog);

        TextView examComment = (TextView) view.findViewById(R.id.exam_comment);
        examComment.setTypeface(typeFace);
        // A null comment shows the noComment string instead.
        examComment.setText((note.getComment() == null) ? context.getResources().getText(R.string.noComment) : note.getComment());

        return view;
    }

    public int getChildrenCount(int groupPosition) {
        // Always one child per group, matching getChild.
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        MSNote note = (MSNote) getGroup(groupPosition);
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = infalInflater.inflate(R.layout.notes_group, parent, false);

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.otf");
        Typeface boldTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.otf");
        Typeface lightTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.otf");

        TextView exam_type = (TextView) view.findViewById(R.id.exam_type);
        GradientDrawable examTypeBackground = (GradientDrawable) exam_type.getBackground();
        // Stroke and fill use the same color from Constants.MAP_COLOR_EXAM keyed by exam type id,
        // so the badge is solid.
        examTypeBackground.setStroke(2,ContextCompat.getColor(context, Constants.MAP_COLOR_EXAM.get(note.getId_exam_type())));
        examTypeBackground.setColor(ContextCompat.getColor(context, Constants.MAP_COLOR_EXAM.get(note.getId_exam_type())));
        examTypeBackground.setCornerRadius(10);
        // The label follows the device language; for any language other than en, ar or fr, the
        // text is not set here.
        if(Locale.getDefault().getLanguage().equals("en"))
            exam_type.setText(note.getType());
        else if(Locale.getDefault().getLanguage().equals("ar"))
            exam_type.setText(note.getType_ar());
        else if(Locale.getDefault().getLanguage().equals("fr"))
            exam_type.setText(note.getType_fr());
        exam_type.setTypeface(lightTypeFace);

        TextView exam_date = (TextView) view.findViewById(R.id.exam_date);
        // Without an explicit locale, the month name follows the default locale.
        String date = new SimpleDateFormat("d MMM yyyy").format(note.getDay());
        exam_date.setText(date);

        TextView exam_name = (TextView) view.findViewById(R.id.exam_name);

        exam_name.setTypeface(typeFace);
        if(note.getExam() != null)
            exam_name.setText(note.getExam());

        TextView examNote = (TextView) view.findViewById(R.id.note);
        examNote.setTypeface(typeFace);
        // A note of -1 is shown as "--" over max_note.
        if(note.getNote() == -1)
            examNote.setText("--/"+ note.getMax_note());
        else
            examNote.setText(note.getNote()+"/"+ note.getMax_note());
        examNote.setTypeface(boldTypeFace);

        return view;
    }

    public boolean hasStableIds() {
        // Ids are the positions themselves, as returned by getGroupId and getChildId.
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
