package pellezo.schoolms.ui.director.searchActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.ListDataAdapter;

/**
 * Lists plain strings using the sibling-row layout, with the class line hidden, so each row shows
 * one text. The array is held by reference and read on every call, so its length sets the row
 * count.
 */
public class AccessAdapter extends ListDataAdapter {
    private Context context;
    String[] accessList;

    public AccessAdapter(Context context,String[] list) {
        this.context = context;
        accessList=list;
    }

    @Override
    public int getCount() {
            // A zero-length array gives zero rows, so getView is not asked for any position.
            return accessList.length;
    }



    @Override
    public String getItem(int position) {
        return accessList[position];
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the array's order is
        // unchanged.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final ViewHolder holder;
        // The inflater is fetched on each call even when a recycled row is reused.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        if (rowView == null) {
            //loading item layout.
            rowView = vi.inflate(R.layout.search_brothers_adapter, null);
            // Views are looked up once per inflated row and cached in its tag, so recycled rows
            // skip findViewById.
            holder = createViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();

        }

        if (accessList.length != 0) {
            holder.brother_name.setText(accessList[position]);
            // The second text view is hidden on every bind, so a recycled row never shows it.
            holder.brother_class.setVisibility(View.GONE);



        }
        return rowView;
    }


    /**
     * Looks up the row's child views. brother_row is cached but not used by this adapter.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.brother_name = (TextView) v.findViewById(R.id.brother_name);
        holder.brother_class= (TextView) v.findViewById(R.id.brother_class);
        holder.brother_row = (RelativeLayout) v.findViewById(R.id.brother_row);
        return holder;
    }

    private static class ViewHolder {
        public TextView brother_name;
        public TextView brother_class;
        public RelativeLayout brother_row;
    }


}
