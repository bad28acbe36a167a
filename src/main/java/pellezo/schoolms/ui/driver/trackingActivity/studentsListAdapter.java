/*
 * Adapter over a list of MSStudent. Each row shows the capitalised first letter of the student's
 * name, the full name, and a hidden arrow. Items are indexed by list position, which also serves
 * as the item id.
 */
package pellezo.schoolms.ui.driver.trackingActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.rightArrow;

import java.util.List;

/**
 * custom list adapter for the students list of driver's bus
 */
public class studentsListAdapter extends ListDataAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, not copied; getCount and getItem read it on each call.
     */
    List<MSStudent> studentsList;

    public studentsListAdapter(Context context,List<MSStudent> list){
        this.studentsList = list;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public MSStudent getItem(int position) {
        return studentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return studentsList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder viewHolder;

        // Each call inflates a new row from student_contact_item; the passed convertView is not
        // used.
        view = LayoutInflater.from(context).inflate(R.layout.student_contact_item, null);

        viewHolder = new ViewHolder();

        setAllTextsStyle((ViewGroup) view,"fonts/Montserrat-Light.otf");

        String name = studentsList.get(position).getStudent_name();

        // student initial letter
        viewHolder.student_first_letter = (TextView)view.findViewById(R.id.student_first_letter);
        // The name must be non-empty, since charAt(0) needs a first character; a name starting
        // with "m" shows "M".
        viewHolder.student_first_letter.setText(Character.toString(name.charAt(0)).toUpperCase());

        // set student name
        viewHolder.studentName = (TextView)view.findViewById(R.id.studentName);
        viewHolder.studentName.setText(name);

        // next btn
        viewHolder.goToChat = (rightArrow) view.findViewById(R.id.goToChat);
        // The arrow is hidden, and no click handler is set on the row here.
        viewHolder.goToChat.setVisibility(View.INVISIBLE);

        view.setTag(viewHolder);

        return view;

    }



    /**
     * holds the views of a student item
     */
    public static class ViewHolder {

        public TextView student_first_letter;
        public TextView studentName;
        public rightArrow goToChat;

    }

}
