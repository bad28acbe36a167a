/*
 * Adapter that turns a list of exams with their student notes into rows for the teacher's exam
 * list. Each row shows the exam name, a localized type label colored by exam type id, the date, a
 * corner marker for validation state, the minimum, maximum and average of the recorded notes, the
 * exam comment and the ratio. The adapter holds the caller's list by reference, so add appends to
 * that same list and then refreshes the view.
 */
package pellezo.schoolms.ui.teacher.notesActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.note.MSExamWithStudentsNote;
import pellezo.schoolms.model.note.MSStudentNote;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.VerticalTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ExamsListAdapter extends ListDataAdapter{

    List<MSExamWithStudentsNote> examWithStudentsNotes;
    private Activity context;

    /**
     * Stores the given list itself, not a copy, so changes made by either side show up in both.
     */
    public ExamsListAdapter (Activity context, List<MSExamWithStudentsNote> examWithStudentsNotes) {
        this.context=context;
        this.examWithStudentsNotes = examWithStudentsNotes;

    }

    @Override
    public int getCount() {
        return examWithStudentsNotes.size();
    }

    @Override
    public MSExamWithStudentsNote getItem(int position) {
        return examWithStudentsNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    public void add (MSExamWithStudentsNote newExam) {
        examWithStudentsNotes.add(newExam);
        notifyDataSetChanged();
    }

    /**
     * Groups the views of one row that getView fills in.
     */
    private static class ViewHolder {
        public VerticalTextView examTypeTxt;
        public TextView exam_name;
        public TextView examDateTxt;
        public ImageView inProgressImg;
        public ImageView inProgressImg_arabic;
        public TextView examMinNoteTxt;
        public TextView examMaxNoteTxt;
        public TextView examCommentTxt;
        public TextView averageTxt;
        public TextView ratioTxt;
        public RelativeLayout examRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        getItem(position);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call rather than reusing convertView, so each row starts
        // from the layout's default visibility and backgrounds.
        View rowView = vi.inflate(R.layout.teacher_examslist_adapter, null);

        ViewHolder holder = createViewHolder(rowView);
        rowView.setTag(holder);

        setAllTextsStyle((ViewGroup)rowView, "fonts/Montserrat-Light.otf");

        MSExamWithStudentsNote examWithStudentsNote = getItem(position);

        holder.exam_name.setText(examWithStudentsNote.getExam().getExam());

        // Only English, Arabic and French pick a type label. For any other language the label
        // keeps the layout's text.
        if(Locale.getDefault().getLanguage().equals("en")) {
            holder.examTypeTxt.setText(examWithStudentsNote.getExam().getType());
        }else if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.examTypeTxt.setText(examWithStudentsNote.getExam().getType_ar());
        } else if(Locale.getDefault().getLanguage().equals("fr")) {
            holder.examTypeTxt.setText(examWithStudentsNote.getExam().getType_fr());
        }

        // The color resource is looked up in a map keyed by the exam type id.
        holder.examTypeTxt.setBackgroundColor(ContextCompat.getColor(context, Constants.MAP_COLOR_EXAM.get(examWithStudentsNote.getExam().getId_exam_type())));
        setTextStyle(holder.examTypeTxt, "fonts/Montserrat-Regular.otf");

        // The month abbreviation follows the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
        String examDate = sdf.format(examWithStudentsNote.getExam().getDay());
        holder.examDateTxt.setText(examDate);

        setTextStyle(holder.examDateTxt, "fonts/Montserrat-Regular.otf");

        // On Arabic devices above API 16 the left-side marker is shown; in every other case the
        // top marker is. Only one of the two becomes visible.
        if (Locale.getDefault().getLanguage().equals("ar") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            holder.inProgressImg_arabic.setVisibility(View.VISIBLE);
        }else {
            holder.inProgressImg.setVisibility(View.VISIBLE);
        }


        // Validated is checked before validated-and-sent. If neither is set, the marker keeps the
        // layout's background.
        if (examWithStudentsNote.getExam().isValidated()) {
            holder.inProgressImg.setBackground(context.getResources().getDrawable(R.drawable.top_validated_corner_triangle));
            holder.inProgressImg_arabic.setBackground(context.getResources().getDrawable(R.drawable.left_validated_corner_triangle));
        } else if (examWithStudentsNote.getExam().isValidatedAndSent() ) {
            holder.inProgressImg.setBackground(context.getResources().getDrawable(R.drawable.top_sent_corner_triangle));
            holder.inProgressImg_arabic.setBackground(context.getResources().getDrawable(R.drawable.left_sent_corner_triangle));
        }

        double average = 0;
        double sum = 0;
        double minNote = 0;
        double maxNote = 0;
        // The minimum starts at the exam's maximum note, so any recorded note can lower it. With
        // no notes at all it stays 0.
        if (examWithStudentsNote.getNotes().size() != 0)
            minNote = examWithStudentsNote.getExam().getMax_note();
        // Negative notes mean the student has no note and are left out of the statistics
        int noNote = 0;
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
        // Example: max_note 20 and notes [12, -1, 8] give min 8, max 12, sum 20 and noNote 1, so
        // the average is 20/(3-1) = 10. When the sum is 0, the division is skipped and the average
        // stays 0.
        if (sum != 0)
            average = sum/(examWithStudentsNote.getNotes().size() - noNote);

        // If no positive note was summed, for example when every note is missing, the minimum
        // would still hold max_note, so it is reset to 0.
        if (sum <=0)
            minNote = 0;
        holder.examMinNoteTxt.setText(String.format("%.2f", minNote));
        holder.examMaxNoteTxt.setText(String.format("%.2f", maxNote));

        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.examMaxNoteTxt.setPadding(0,0,30,0);
        }

        holder.examCommentTxt.setText(examWithStudentsNote.getExam().getExam_comment());
        // The average is formatted with Locale.US, so it always uses a dot, while min and max
        // follow the default locale's separator.
        String av = String.format(Locale.US,"%.2f", average);
        av = av.replace(",", ".");
        // Continuing the example, this shows the label followed by "10.00/20.0".
        holder.averageTxt.setText(context.getResources().getString(R.string.teacherNotesText19) + av + "/" + Double.toString(examWithStudentsNote.getExam().getMax_note()));
        // A negative ratio is shown as a blank.
        if (examWithStudentsNote.getExam().getRatio() >= 0)
            holder.ratioTxt.setText( examWithStudentsNote.getExam().getRatio()  + " %");
        else
            holder.ratioTxt.setText(" ");
        return rowView;

    }

    /**
     * Finds each row view by id. The types cast to here must match the row layout.
     */
    private ViewHolder createViewHolder(View v){
        ViewHolder holder = new ViewHolder();
        holder.examTypeTxt = (VerticalTextView) v.findViewById(R.id.examTypeTxt);
        holder.examDateTxt = (TextView) v.findViewById(R.id.examDateTxt);
        holder.inProgressImg = (ImageView) v.findViewById(R.id.inProgressImg);
        holder.inProgressImg_arabic = (ImageView) v.findViewById(R.id.inProgressImg_arabic);
        holder.examMinNoteTxt = (TextView) v.findViewById(R.id.examMinNoteTxt);
        holder.examMaxNoteTxt = (TextView) v.findViewById(R.id.examMaxNoteTxt);
        holder.examCommentTxt = (TextView) v.findViewById(R.id.examCommentTxt);
        holder.averageTxt = (TextView) v.findViewById(R.id.averageTxt);
        holder.ratioTxt = (TextView) v.findViewById(R.id.ratioTxt);
        holder.examRow = (RelativeLayout) v.findViewById(R.id.examRow);
        holder.exam_name = (TextView) v.findViewById(R.id.exam_name);
        return holder;
    }



}
