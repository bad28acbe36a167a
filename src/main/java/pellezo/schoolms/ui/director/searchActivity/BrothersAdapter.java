package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.model.MSTeacher;
import pellezo.schoolms.ui.ListDataAdapter;
import pellezo.schoolms.ui.rightArrow;

import java.util.List;

/**
 * Binds a student's siblings into list rows. Each row shows the sibling's name and class. Rows for
 * supervised siblings get a visible arrow and open StudentSearchDetailsActivity when tapped. The
 * teacher and the teacherOrParent value given to the constructor are passed on unchanged to that
 * screen. The list is held by reference, so its current size sets the row count.
 */
public class BrothersAdapter extends ListDataAdapter {
    private Context context;
    List<MSStudent> students;
    String teacherOrParent;
    MSTeacher teacher;
    public BrothersAdapter(Context context,List<MSStudent> students,String teacherOrParent,MSTeacher teacher) {
        this.context = context;
        this.students = students;
        this.teacherOrParent=teacherOrParent;
        this.teacher = teacher;
    }

    @Override
    public int getCount() {
            // An empty list gives zero rows, and a null list throws here.
            return students.size();
    }



    @Override
    public MSStudent getItem(int position) {
        return students.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not identify a student across changes to the
        // list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when the list view has no recycled row to offer.
        if (rowView == null) {
            //loading item layout.
            rowView = vi.inflate(R.layout.search_brothers_adapter, null);
            // The child views are cached in the row's tag so later binds of a recycled row skip
            // findViewById.
            holder = createViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();

        }

        // The sibling's own name is read from getBrother_name and the class label from getName.
        if (students.size() != 0) {
            holder.brother_name.setText(students.get(position).getBrother_name());
            holder.brother_class.setText(students.get(position).getName());
            // A recycled row that was supervised has its old listener cleared when reused for an
            // unsupervised sibling.
            if (students.get(position).getSupervised()) {
                // Only supervised siblings can be opened; the arrow shows the row is tappable.
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.brother_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, StudentSearchDetailsActivity.class);
                        // A fresh student object is built instead of passing the list item. It
                        // carries only the id, with the sibling name copied into the student name,
                        // first name and combined-name fields that the details screen may read.
                        MSStudent s = new MSStudent();
                        s.setId_student(students.get(position).getId_student());
                        s.setStudent_name(students.get(position).getBrother_name());
                        s.setFirst_name(students.get(position).getBrother_name());
                        s.setFirstPlusLastName(students.get(position).getBrother_name());
                        i.putExtra("STUDENT", s);
                        i.putExtra("TEACHER", teacher);
                        i.putExtra("teacherOrParent",teacherOrParent);
                        // The adapter's context starts the activity. A context that is not an
                        // Activity would need FLAG_ACTIVITY_NEW_TASK.
                        context.startActivity(i);
                    }
                });
            }
            else {
                // INVISIBLE rather than GONE keeps the arrow's space, so text lines up across
                // supervised and unsupervised rows.
                holder.rightArrow.setVisibility(View.INVISIBLE);
                holder.brother_row.setOnClickListener(null);
            }


        }

        return rowView;
    }


    /**
     * Assumes the row layout has all four ids. A missing one leaves that holder field null and
     * fails when bound.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.brother_name = (TextView) v.findViewById(R.id.brother_name);
        holder.brother_class= (TextView) v.findViewById(R.id.brother_class);
        holder.brother_row = (RelativeLayout) v.findViewById(R.id.brother_row);
        holder.rightArrow = (rightArrow) v.findViewById(R.id.right_arrow);
        return holder;
    }

    private static class ViewHolder {
        public TextView brother_name;
        public TextView brother_class;
        public RelativeLayout brother_row;
        public rightArrow rightArrow;
    }


}
