/*
 * Fills list rows with parents' names and phone numbers. When a parent has an SMS code, it is
 * shown on a second line under the number. Parents with no phone number get their row hidden. For
 * the rest, the number is stored as the tag of both the phone text and the call button. The call
 * button also gets the base class's buttonEffect.
 */
package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSParent;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

public class ParentsAdapter extends ListDataAdapter {
    private Context context;
    List<MSParent> parents;

    public ParentsAdapter(Context context,List<MSParent> parents) {
        this.context = context;
        this.parents = parents;

    }

    @Override
    public int getCount() {
            // The row count follows the list's current size, including parents whose rows end up
            // hidden.
            return parents.size();
    }



    @Override
    public MSParent getItem(int position) {
        return parents.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Rows are inflated only when none is recycled, and their child views are cached in the
        // tag.
        if (rowView == null) {
            //loading item layout.
            rowView = vi.inflate(R.layout.search_parents_adapter, null);
            holder = createViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();

        }

        if (parents.size() != 0) {
            MSParent p = parents.get(position);
            // GONE is a static constant, so reading it through convertView works even when
            // convertView is null.
            if(p.getTel_number() == null)
                rowView.setVisibility(convertView.GONE);
            else
            {
                // Visibility is reset explicitly because a recycled row may have been hidden for
                // an earlier parent without a number.
                rowView.setVisibility(convertView.VISIBLE);

                // The name is set only when both parts are present, joined by one space, for
                // example "Ana" and "Diaz" become "Ana Diaz".
                if(p.getFirst_name() !=null && p.getLast_name() !=null)
                holder.parent_name.setText(p.getFirst_name()+" "+p.getLast_name());
                if(p.getTel_number()!=null) {

                if(!p.getSms_code().isEmpty()) {
                    // With a code present the text has two lines, the number and then the
                    // localized smscode label, a colon and the code.
                    holder.parent_phone.setText(p.getTel_number() + "\n" + context.getResources().getString(R.string.smscode) + ": " + p.getSms_code());
                }else {
                    holder.parent_phone.setText(p.getTel_number());
                    }
                // The number is attached as a tag so it can be read back from either view without
                // the list position.
                holder.parent_phone.setTag(p.getTel_number());
                    holder.callBtn.setTag(p.getTel_number());
                buttonEffect(holder.callBtn);
                }
            }

        }
        return rowView;
    }


    /**
     * Caches the three views of a parent row.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.parent_name = (TextView) v.findViewById(R.id.parent_name);
        holder.parent_phone= (TextView) v.findViewById(R.id.parent_phone);
        holder.callBtn = (Button) v.findViewById(R.id.callBtn);
        return holder;
    }

    private static class ViewHolder {
        public TextView parent_name;
        public TextView parent_phone;
        public Button callBtn;
    }


}
