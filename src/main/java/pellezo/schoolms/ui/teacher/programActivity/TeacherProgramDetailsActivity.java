/*
 * Teacher version of the program details screen, where the note can be edited and posted. onCreate
 * hides the read-only teacher, note, homework and agenda views and fills the editable note field
 * with the inherited note value. A tap on the post control calls postNote, which calls runService;
 * the manager then calls onServiceSuccess. That method shows a success dialog and clears the cache
 * entry under the posting service's URL. Touches on the layout or scroll view hide the keyboard.
 */
package pellezo.schoolms.ui.teacher.programActivity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.program.MSProgramNote;
import pellezo.schoolms.services.MSCacheManager;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.common.programActivity.ProgramDetailsActivity;

import java.util.List;

import retrofit.client.Response;

public class TeacherProgramDetailsActivity extends ProgramDetailsActivity {

    String loginCredential;
    /**
     * Kept as a field so onServiceSuccess can read the URL of the request that just finished;
     * runService replaces it on every post.
     */
    MSService postNoteService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginCredential = getTeacherLoginCredential();

        TextView profTitle = (TextView) findViewById(R.id.profTitle);
        profTitle.setVisibility(View.GONE);
        TextView profTv = (TextView) findViewById(R.id.profTv);
        profTv.setVisibility(View.GONE);
        TextView noteTitle1 = (TextView) findViewById(R.id.noteTitle1);
        noteTitle1.setVisibility(View.GONE);
        TextView noteTv = (TextView) findViewById(R.id.noteTv);
        noteTv.setVisibility(View.GONE);

        EditText noteEdittext = (EditText) findViewById(R.id.noteEdittext);
        // The note value comes from the parent class, so the teacher edits the existing note
        // instead of starting from a blank field.
        noteEdittext.setText(note);

        TextView devoirTitle = (TextView) findViewById(R.id.devoirTitle);
        devoirTitle.setVisibility(View.GONE);
        TextView devoirTv = (TextView) findViewById(R.id.devoirTv);
        devoirTv.setVisibility(View.GONE);

        RelativeLayout agenda_item = (RelativeLayout) findViewById(R.id.agenda_item);
        agenda_item.setVisibility(View.GONE);

        // Returns false so the touch is not consumed and scrolling and focus handling still take
        // place after the keyboard is hidden.
        findViewById(R.id.programDetailsLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

    }

    /**
     * Builds a new service for each post: the program id goes in as a parameter, and the note body
     * carries the teacher credential with the text. No connectivity check is made here, unlike the
     * list screen.
     */
    public void runService(String note) {

        MSServiceManager manager = MSServiceManager.getInstance();

        postNoteService = new MSService();
        MSProgramNote msProgramNote = new MSProgramNote(loginCredential, note);
        postNoteService.addParam("id_program", program.getId_program());

        manager.runSaveProgramNote(postNoteService, this, msProgramNote);
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        Runnable ok = new Runnable() {
            @Override
            public void run() {
            }
        };

        String msg = getResources().getString(R.string.programText7);

        View dialogView = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
        showOneBtnDialog(dialogView, msg, ok, Constants.SUCCESS_DIALOG);

        // Removes any cached response stored under this post's URL, so a later request for that
        // URL is not answered from stale cache.
        MSCacheManager.getInstance().invalidateCacheForKey(postNoteService.getUrl());

        hideKeyboard();
    }

    public void postNote(View v) {
        EditText noteEdittext = (EditText) findViewById(R.id.noteEdittext);
        String noteTxt = noteEdittext.getText().toString();
        // An empty field sends nothing, but the keyboard is still hidden below.
        if (noteTxt != null && noteTxt.length() != 0) {
            runService(noteTxt);
        }
        hideKeyboard();
    }
}
