/*
 * Shows one tapped program slot: its module, duration, day, times, teacher, note and, when
 * present, that day's lesson, homework and exam text for the module. onCreate reads everything
 * from the Intent extras written by ProgramActivity, so the "program" extra must be present with a
 * day label, and "color" must be a colour string. program, note and id_program are left to
 * subclasses, and id_program is not assigned here.
 */
package pellezo.schoolms.ui.common.programActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.agenda.MSAgendaModuleContents;
import pellezo.schoolms.model.agenda.MSAgendaType;
import pellezo.schoolms.model.program.MSProgramSLot;
import pellezo.schoolms.ui.BaseActivity;

public abstract class ProgramDetailsActivity extends BaseActivity {

    protected MSProgramSLot program;
    protected String note;
    protected String id_program;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_details_activity);
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.headerText4));
        setAllTextsStyle((LinearLayout) findViewById(R.id.programDetailsLayout), "fonts/Montserrat-Regular.otf");

        Intent intent = getIntent();
        // The extra must be present; if it is missing, the getDay call below throws.
        program = (MSProgramSLot) intent.getSerializableExtra("program");
        String day = program.getDay();
        String module = intent.getStringExtra("module");
        String from = program.getFrom();
        String to = program.getTo();
        String duration = program.getDuration();
        String prof = program.getProf();
        note = program.getNote();
        String moduleColor = intent.getStringExtra("color");
        MSAgendaModuleContents agenda = (MSAgendaModuleContents) intent.getSerializableExtra("agenda");

        TextView prog_details = (TextView) findViewById(R.id.prog_details);
        // Example: module "Math", duration "1h" and day "monday" give "Math  (1h) " on the first
        // line and "MONDAY" on the second.
        prog_details.setText(module + "  (" + duration + ") \n" + day.toUpperCase());

        TextView fromTo = (TextView) findViewById(R.id.from);
        fromTo.setText(from + "\n" + to);
        // ProgramActivity always sends a colour, falling back to #e9c258, so parseColor gets a
        // non-null value.
        fromTo.setBackgroundColor(Color.parseColor(moduleColor));

        TextView profTv = (TextView) findViewById(R.id.profTv);
        profTv.setText(prof);

        TextView noteTv = (TextView) findViewById(R.id.noteTv);
        // A null or empty note shows the programText6 placeholder instead.
        if (note == null || note.equals("")) noteTv.setText(R.string.programText6);
        else noteTv.setText(note);

        // devoir
        TextView devoirTv = (TextView) findViewById(R.id.devoirTv);
        RelativeLayout agenda_item = (RelativeLayout) findViewById(R.id.agenda_item);
        // The agenda block shows only when it has contents; otherwise the plain devoirTv text
        // takes its place. A null agenda, sent when the day had no agenda entry or agendas had not
        // yet arrived, ends up in this branch.
        if (agenda != null && agenda.getContents().size() != 0) {
            devoirTv.setVisibility(View.GONE);
            agenda_item.setVisibility(View.VISIBLE);
            TextView contentLesson = (TextView) findViewById(R.id.contentLesson);
            TextView headerLesson = (TextView) findViewById(R.id.headerLesson);
            TextView contentHomework = (TextView) findViewById(R.id.contentHomework);
            TextView headerHomework = (TextView) findViewById(R.id.headerHomework);
            TextView contentExam = (TextView) findViewById(R.id.contentExam);
            TextView headerExam = (TextView) findViewById(R.id.headerExam);
            // Lesson, homework and exam are each shown when present; a missing one has both its
            // header and its content hidden, so the block may show any subset of the three.
            if (agenda.getContentByType(MSAgendaType.LESSON) != null)
                contentLesson.setText(agenda.getContentByType(MSAgendaType.LESSON).getContent());
            else {
                contentLesson.setVisibility(View.GONE);
                headerLesson.setVisibility(View.GONE);
            }

            if (agenda.getContentByType(MSAgendaType.HOMEWORK) != null)
                contentHomework.setText(agenda.getContentByType(MSAgendaType.HOMEWORK).getContent());
            else {
                contentHomework.setVisibility(View.GONE);
                headerHomework.setVisibility(View.GONE);
            }
            if (agenda.getContentByType(MSAgendaType.EXAM) != null) {
                contentExam.setText(agenda.getContentByType(MSAgendaType.EXAM).getContent());
            } else {
                contentExam.setVisibility(View.GONE);
                headerExam.setVisibility(View.GONE);
            }
            // The light font is applied to all six views, including hidden ones.
            contentLesson.setTypeface(Typeface.createFromAsset(contentLesson.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
            headerLesson.setTypeface(Typeface.createFromAsset(headerLesson.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
            contentHomework.setTypeface(Typeface.createFromAsset(contentHomework.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
            headerHomework.setTypeface(Typeface.createFromAsset(headerHomework.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
            contentExam.setTypeface(Typeface.createFromAsset(contentExam.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
            headerExam.setTypeface(Typeface.createFromAsset(headerExam.getContext().getAssets(), "fonts/Montserrat-Light.otf"));

        } else {
            devoirTv.setVisibility(View.VISIBLE);
            agenda_item.setVisibility(View.GONE);
        }
        Button postNoteBtn = (Button) findViewById(R.id.postNoteBtn);
        buttonEffect(postNoteBtn);

        // These four title views must have GradientDrawable backgrounds, because
        // setBackgroundColor casts them.
        setBackgroundColor(findViewById(R.id.profTitle));
        setBackgroundColor(findViewById(R.id.noteTitle1));
        setBackgroundColor(findViewById(R.id.noteTitle2));
        setBackgroundColor(findViewById(R.id.devoirTitle));
    }

    /**
     * Recolours the view's existing shape background to darkGray while keeping its shape. A
     * background that is not a GradientDrawable throws ClassCastException, and a null background
     * throws NullPointerException.
     */
    public void setBackgroundColor(View v) {
        GradientDrawable drawable = (GradientDrawable) v.getBackground();
        drawable.setColor(ContextCompat.getColor(this, R.color.darkGray));
    }

}
