/*
 * Feeds an ExpandableListView with one group per module name and, under each, the agenda contents
 * stored under that name. Group and child lookups both go through groupList, so position p maps to
 * groupList.get(p) and then to that key's list in agendaCollections. Each row is inflated fresh
 * from its layout and styled with fonts loaded from the app assets. A child row holds lesson,
 * homework and exam sections, and only the one matching the content's type is left visible.
 */
package pellezo.schoolms.ui.parent.agendaActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.agenda.MSAgendaContent;

import java.util.List;
import java.util.Map;

public class AgendaAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Keyed by the names in groupList; each group name needs an entry here for the child lookups
     * to succeed.
     */
    private Map<String, List<MSAgendaContent>> agendaCollections;
    private List<String> groupList;

    public AgendaAdapter(Activity context, List<String> groupList, Map<String, List<MSAgendaContent>> agendaCollections) {
        this.context = context;
        this.agendaCollections = agendaCollections;
        this.groupList = groupList;
    }

    /**
     * Resolves the group name first, then indexes that name's list, so childPosition must be below
     * getChildrenCount for the same group.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return agendaCollections.get(groupList.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions within the group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition,
                             final int childPosition, boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        MSAgendaContent agenda = (MSAgendaContent) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
        // convertView is not reused; a new row is inflated on every call.
        View child = inflater.inflate(R.layout.agenda_item, null);

        TextView contentLesson = (TextView) child.findViewById(R.id.contentLesson);
        TextView headerLesson = (TextView) child.findViewById(R.id.headerLesson);
        // Each section shows only when the type matches and the content is non-empty; for a
        // homework child the lesson and exam sections are hidden, and a null child hides all
        // three.
        if (agenda != null && agenda.getType().equals("lesson") && !agenda.getContent().isEmpty()) {
            contentLesson.setText(agenda.getContent());
        } else {
            contentLesson.setVisibility(View.GONE);
            headerLesson.setVisibility(View.GONE);
        }

        // The typeface is read from the assets again for every view on every call.
        contentLesson.setTypeface(Typeface.createFromAsset(contentLesson.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
        headerLesson.setTypeface(Typeface.createFromAsset(headerLesson.getContext().getAssets(), "fonts/Montserrat-Light.otf"));

        TextView contentHomework = (TextView) child.findViewById(R.id.contentHomework);
        TextView headerHomework = (TextView) child.findViewById(R.id.headerHomework);
        if (agenda != null && agenda.getType().equals("homework") && !agenda.getContent().isEmpty()) {
            contentHomework.setText(agenda.getContent());
        } else {
            contentHomework.setVisibility(View.GONE);
            headerHomework.setVisibility(View.GONE);
        }
        contentHomework.setTypeface(Typeface.createFromAsset(contentHomework.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
        headerHomework.setTypeface(Typeface.createFromAsset(headerHomework.getContext().getAssets(), "fonts/Montserrat-Light.otf"));

        TextView contentExam = (TextView) child.findViewById(R.id.contentExam);
        TextView headerExam = (TextView) child.findViewById(R.id.headerExam);
        if (agenda != null && agenda.getType().equals("exam") && !agenda.getContent().isEmpty()) {
            contentExam.setText(agenda.getContent());
        } else {
            contentExam.setVisibility(View.GONE);
            headerExam.setVisibility(View.GONE);
        }
        contentExam.setTypeface(Typeface.createFromAsset(contentExam.getContext().getAssets(), "fonts/Montserrat-Light.otf"));
        headerExam.setTypeface(Typeface.createFromAsset(headerExam.getContext().getAssets(), "fonts/Montserrat-Light.otf"));

        return child;
    }

    public int getChildrenCount(int groupPosition) {
        return agendaCollections.get(groupList.get(groupPosition)).size();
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
        String module = (String) getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed-in view is replaced by a newly inflated one each time.
        convertView = inflater.inflate(R.layout.agenda_group, null);
        TextView moduleTxt = (TextView) convertView.findViewById(R.id.module);
        moduleTxt.setTypeface(Typeface.createFromAsset(moduleTxt.getContext().getAssets(), "fonts/Montserrat-Bold.otf"));
        moduleTxt.setText(module);
        // Even positions 0, 2, 4 get a light grey band, while odd rows keep the layout's
        // background, giving alternating stripes.
        if (groupPosition % 2 == 0)
            moduleTxt.setBackgroundColor(Color.parseColor("#f2f2f4"));
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row accepts selection.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
