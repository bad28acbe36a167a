package pellezo.schoolms.ui.parent.notesActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.note.MSNote;
import pellezo.schoolms.model.note.MSNoteModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One module's notes in a tab of NotesActivity: its partiels and its exams, each in an expandable
 * list whose child is the note's detail. Pulling down reloads the notes of the selected tab.
 */
public class NotesFragment extends Fragment {

    private View rootView;
    NotesActivity activity;
    MSNoteModule noteModule;
    SwipeRefreshLayout pullToRefresh;
    ExpandableListView examsList;
    ExpandableListView partielsList;
    TextView exams_title;
    TextView partiels_title;
    TextView noNotesTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.notes_fragment, container, false);
        // The host must be a NotesActivity, or this cast throws ClassCastException.
        activity = (NotesActivity) getActivity();

        partiels_title = (TextView) rootView.findViewById(R.id.partiels_title);
        partielsList = (ExpandableListView) rootView.findViewById(R.id.partielsList);
        exams_title = (TextView) rootView.findViewById(R.id.exams_title);
        examsList = (ExpandableListView) rootView.findViewById(R.id.examsList);
        noNotesTxt = (TextView) rootView.findViewById(R.id.noNotesTxt);

        pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the activity's selected tab, not necessarily this page, since pages are
                // made before they are shown.
                activity.getPulledNotes(pullToRefresh, activity.getTabIndex());
            }
        });

        // A page made before the activity picks it shows the module of the current page;
        // NotesActivity hands each page its own module through setExamsList when its tab is
        // selected.
        if (noteModule == null && activity.getAllNotes() != null)
            noteModule = activity.getNote();
        // With no module yet, both lists and the empty text keep their layout visibility until
        // setExamsList.
        if (noteModule != null)
            fillLists();

        return rootView;
    }

    /**
     * Shows the given module's notes; called before the view exists, it keeps the module for
     * onCreateView.
     */
    public void setExamsList(MSNoteModule noteModule) {
        // Stored even without a view, so onCreateView can show it.
        this.noteModule = noteModule;
        if (rootView != null)
            fillLists();
    }

    private void fillLists() {
        // Both lists are filled before deciding; the empty text shows only when neither has notes.
        boolean hasPartiels = fillList(partielsList, partiels_title, noteModule.getPartiels());
        boolean hasExams = fillList(examsList, exams_title, noteModule.getExams());
        noNotesTxt.setVisibility(hasPartiels || hasExams ? View.GONE : View.VISIBLE);
    }

    /**
     * Each note is its own group and its own detail. Returns false, hiding the list and its title,
     * when there are no notes.
     */
    private boolean fillList(ExpandableListView list, TextView title, List<MSNote> notes) {
        if (notes == null || notes.isEmpty()) {
            title.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            return false;
        }
        // Insertion order keeps the notes' order; notes equal under MSNote's equals share one
        // entry, while the list passed alongside keeps both.
        Map<MSNote, MSNote> notesCollection = new LinkedHashMap<>();
        for (MSNote note : notes) {
            notesCollection.put(note, note);
        }
        title.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        // The activity serves as the adapter's context.
        list.setAdapter(new NotesAdapter(activity, notes, notesCollection));
        return true;
    }
}
