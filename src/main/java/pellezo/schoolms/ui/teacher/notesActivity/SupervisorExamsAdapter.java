/*
 * Feeds a supervisor's expandable exam list. Each group is a module name from groupList, and its
 * children are the exams stored under that name in examsCollections. Child rows are drawn the same
 * way as the teacher's exam rows, with a localized type, a validation marker and note statistics.
 * groupList and entities are read with the same group position, so the two lists must line up.
 * Tapping a child writes that group's entity into the shared clickedClass and opens
 * TeacherNotesActivity in supervisor mode with the exam, which had its module name set when the
 * row was drawn.
 */
package pellezo.schoolms.ui.teacher.notesActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.model.note.MSStudentNote;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.VerticalTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SupervisorExamsAdapter extends BaseExpandableListAdapter{

    private Activity context;
    private Map<String, List<MSExamWithStudentsNote>> examsCollections;
    private List<String> groupList;
    /**
     * Holds one entity id per group, indexed by the same position as groupList.
     */
    List<String> entities;
    /**
     * One object is shared by all rows, and each click overwrites its entity id before it is sent.
     */
    MSClassWithEvaluations clickedClass;

    public SupervisorExamsAdapter(Activity context, List<String> groupList,
                              Map<String, List<MSExamWithStudentsNote>> examsCollections, MSClassWithEvaluations clickedClass, List<String> entities) {
        this.context = context;
        this.examsCollections = examsCollections;
        this.groupList = groupList;
        this.clickedClass = clickedClass;
        this.entities = entities;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group's module name first, then picks the exam at the child position from
        // the list stored under that name.
        return examsCollections.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Declared final so that the click listener below can capture it.
        final MSExamWithStudentsNote examWithStudentsNote = (MSExamWithStudentsNote) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row view is inflated on every call rather than reusing convertView.
        View examView = inflater.inflate(R.layout.teacher_examslist_adapter, null);
        VerticalTextView examTypeTxt = (VerticalTextView) examView.findViewById(R.id.examTypeTxt);
        TextView examDateTxt = (TextView) examView.findViewById(R.id.examDateTxt);
        ImageView inProgressImg = (ImageView) examView.findViewById(R.id.inProgressImg);
        ImageView inProgressImg_arabic = (ImageView) examView.findViewById(R.id.inProgressImg_arabic);
        TextView examMinNoteTxt = (TextView) examView.findViewById(R.id.examMinNoteTxt);
        TextView examMaxNoteTxt = (TextView) examView.findViewById(R.id.examMaxNoteTxt);
        TextView examCommentTxt = (TextView) examView.findViewById(R.id.examCommentTxt);
        TextView averageTxt = (TextView) examView.findViewById(R.id.averageTxt);
        TextView ratioTxt = (TextView) examView.findViewById(R.id.ratioTxt);
        RelativeLayout examRow = (RelativeLayout) examView.findViewById(R.id.examRow);

        TextView exam_name = (TextView) examView.findViewById(R.id.exam_name);
        exam_name.setText(examWithStudentsNote.getExam().getExam());


        // Only English, Arabic and French set a type label. For any other language the layout's
        // text stays.
        if(Locale.getDefault().getLanguage().equals("en")) {
            examTypeTxt.setText(examWithStudentsNote.getExam().getType());
        }else if (Locale.getDefault().getLanguage().equals("ar")) {
            examTypeTxt.setText(examWithStudentsNote.getExam().getType_ar());
        } else if(Locale.getDefault().getLanguage().equals("fr")) {
            examTypeTxt.setText(examWithStudentsNote.getExam().getType_fr());
        }

        // The color resource is looked up in a map keyed by the exam type id.
        examTypeTxt.setBackgroundColor(ContextCompat.getColor(context, Constants.MAP_COLOR_EXAM.get(examWithStudentsNote.getExam().getId_exam_type())));
        setTextStyle(examTypeTxt, "fonts/Montserrat-Regular.otf");

        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
        String examDate = sdf.format(examWithStudentsNote.getExam().getDay());
        examDateTxt.setText(examDate);

        setTextStyle(examDateTxt, "fonts/Montserrat-Regular.otf");

        // On Arabic devices above API 16 the left-side marker is shown; otherwise the top one is.
        if (Locale.getDefault().getLanguage().equals("ar") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            inProgressImg_arabic.setVisibility(View.VISIBLE);
        }else {
            inProgressImg.setVisibility(View.VISIBLE);
        }


        // Validated wins over validated-and-sent. If neither is set, the layout's background
        // remains.
        if (examWithStudentsNote.getExam().isValidated()) {
            inProgressImg.setBackground(context.getResources().getDrawable(R.drawable.top_validated_corner_triangle));
            inProgressImg_arabic.setBackground(context.getResources().getDrawable(R.drawable.left_validated_corner_triangle));
        } else if (examWithStudentsNote.getExam().isValidatedAndSent() ) {
            inProgressImg.setBackground(context.getResources().getDrawable(R.drawable.top_sent_corner_triangle));
            inProgressImg_arabic.setBackground(context.getResources().getDrawable(R.drawable.left_sent_corner_triangle));
        }

        double average = 0;
        double sum = 0;
        double minNote = 0;
        double maxNote = 0;

        // The minimum starts at the exam's maximum note so that recorded notes can only lower it.
        // With no notes it stays 0.
        if (examWithStudentsNote.getNotes().size() != 0)
            minNote = examWithStudentsNote.getExam().getMax_note();
        // Negative notes mean the student has no note and are left out of the statistics
        int noNote = 0;
        // Negative notes are counted in noNote, and only non-negative ones feed the minimum,
        // maximum and sum.
        for (MSStudentNote note : examWithStudentsNote.getNotes()){
            if (note.getNote() < 0)
                noNote++;
            if (note.getNote() >= 0){
                if (note.getNote() < minNote)
                    minNote = note.getNote();
                if (note.getNote() > maxNote)
                    maxNote = note.getNote();
                sum += note.getNote();
                Log.d("average", " " + average);
            }
        }

        // Example: max_note 20 and notes [15, -1, 5, 10] give min 5, max 15, sum 30 and noNote 1,
        // so the average is 30/(4-1) = 10. A zero sum skips the division and leaves the average at
        // 0.
        if (sum != 0)
            average = sum/(examWithStudentsNote.getNotes().size() - noNote);

        // With no positive sum the minimum would still equal max_note, so it is shown as 0
        // instead.
        if (sum <=0){
            minNote = 0;
        }

        examMinNoteTxt.setText(String.format("%.2f", minNote));
        examMaxNoteTxt.setText(String.format("%.2f", maxNote));

        if (Locale.getDefault().getLanguage().equals("ar")) {
            examMaxNoteTxt.setPadding(0,0,30,0);
        }

        examCommentTxt.setText(examWithStudentsNote.getExam().getExam_comment());
        // Locale.US keeps a dot in the average, while min and max use the default locale's format.
        String av = String.format(Locale.US,"%.2f", average);
        av = av.replace(",", ".");
        averageTxt.setText(context.getResources().getString(R.string.teacherNotesText19) + av + "/" + Double.toString(examWithStudentsNote.getExam().getMax_note()));
        // A negative ratio is shown as a blank.
        if (examWithStudentsNote.getExam().getRatio() >= 0)
            ratioTxt.setText( examWithStudentsNote.getExam().getRatio()  + " %");
        else
            ratioTxt.setText(" ");

        final String module = (String) getGroup(groupPosition);
        // The exam records its group's module name before the listener can pass it on.
        examWithStudentsNote.setModule(module);


        // The tag carries this group's entity, and the listener reads it back from the clicked
        // view.
        examRow.setTag(entities.get(groupPosition));
        examRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupervisorExamsAdapter.this.context, TeacherNotesActivity.class);
                // This changes the shared clickedClass, so its entity id reflects the most
                // recently tapped row.
                clickedClass.setId_entity((String)v.getTag());
                intent.putExtra("CLASS", clickedClass);
                // Marks the notes screen as opened by a supervisor rather than a teacher.
                intent.putExtra("teacherOrParent", "supervisor");
                intent.putExtra("exam", examWithStudentsNote);
                SupervisorExamsAdapter.this.context.startActivity(intent);
            }
        });


        return examView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the exam list stored under the group's module name.
        return examsCollections.get(groupList.get(groupPosition)).size();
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
        // Group and child ids are positions, which hasStableIds below reports as stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String module = (String) getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new group header is inflated on every call.
        View view = inflater.inflate(R.layout.agenda_group, null);
        TextView moduleTxt = (TextView) view.findViewById(R.id.module);
        Typeface type = Typeface.createFromAsset(moduleTxt.getContext().getAssets(), "fonts/Montserrat-Bold.otf");
        moduleTxt.setTypeface(type);
        // The header shows the module name with its exam count, for example "Math (3)".
        moduleTxt.setText(module+" ("+getChildrenCount(groupPosition)+")");

        // Even groups get a light background and odd ones keep the layout's, which alternates the
        // shading.
        if (groupPosition % 2 == 0)
            moduleTxt.setBackgroundColor(Color.parseColor("#f2f2f4"));


        return view;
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
     * Loads the font from assets on each call and applies it to a text view. Views of other types
     * are left unchanged.
     */
    public void setTextStyle(View view, String font) {
        if (view instanceof TextView) {
            Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), font);
            TextView txt = (TextView) view;
            txt.setTypeface(myTypeface);
        } else if (view instanceof Button) {
            Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), font);
            Button button = (Button) view;
            button.setTypeface(myTypeface);
        } else if (view instanceof EditText) {
            Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), font);
            EditText editText = (EditText) view;
            editText.setTypeface(myTypeface);
        } else if (view instanceof RadioButton) {
            Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), font);
            RadioButton radioButton = (RadioButton) view;
            radioButton.setTypeface(myTypeface);
        }
    }
}
