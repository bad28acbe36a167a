/*
 * Renders the flat list built by ProgramActivity, where String entries are day headers or the
 * empty-day message and MSProgramSLot entries are time slots. getItemViewType splits rows into
 * these two kinds, and getView picks a layout for each item, telling the message apart from a
 * header only by matching it against the programText5 text.
 */
package pellezo.schoolms.ui.common.programActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.program.MSProgramSLot;
import pellezo.schoolms.ui.Constants;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.Map;

public class ProgramAdapter extends ListDataAdapter {

    Context context;
    String teacherOrParent;
    Map<String, String> MAP_ID_MODULE;

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Headers and messages share type 0 although they use different layouts; slots are type 1.
     */
    public int getItemViewType(int position) {
        return getItem(position) instanceof MSProgramSLot
                ? 1
                : 0;
    }

    public ProgramAdapter(Context context, String teacherOrParent) {
        this.context = context;
        this.teacherOrParent = teacherOrParent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        ViewHolder holder;
        if (item instanceof MSProgramSLot) {
            // A new row is inflated on every call and replaces convertView, so a recycled view
            // never carries state over from another row kind.
            convertView = LayoutInflater.from(context).inflate(R.layout.program_item, null);
            MSProgramSLot programSlot = (MSProgramSLot) item;

            holder = new ViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.module);
            // Teachers see "module - class name"; a null or any other value shows the module
            // alone.
            if (teacherOrParent != null && teacherOrParent.equals("teacher"))
                holder.textView.setText(programSlot.getModule() + " - " + programSlot.getClass_name());
            else holder.textView.setText(programSlot.getModule());
            setTextStyle(holder.textView, "fonts/Montserrat-Regular.otf");

            holder.from = (TextView) convertView.findViewById(R.id.from);
            // Start and end times are stacked on two lines inside the coloured box.
            holder.from.setText(programSlot.getFrom() + "\n" + programSlot.getTo());
            setTextStyle(holder.from, "fonts/Montserrat-Regular.otf");

            holder.next = (ImageView) convertView.findViewById(R.id.next);
            holder.item = (LinearLayout) convertView.findViewById(R.id.item);

            //setting the color of the module
            String colorHex = Constants.MAP_COLOR_MODULE.get(programSlot.getMsModule().getId_module());
            // Modules with no entry in Constants.MAP_COLOR_MODULE fall back to this colour, so
            // parseColor never receives null.
            if (colorHex == null) colorHex = "#e9c258";
            holder.from.setBackgroundColor(Color.parseColor(colorHex));
            convertView.setTag(holder);
        } else if (item instanceof String) { // it is a section or message item
            String data = (String) item;
            ViewHolder holder1;
            // Any day label whose text equals programText5 would be drawn with the message layout
            // instead of as a header.
            if (data.equals(context.getResources().getString(R.string.programText5))) {
                convertView = LayoutInflater.from(context).inflate(R.layout.program_msg, null);
                holder1 = new ViewHolder();
                holder1.textView = (TextView) convertView.findViewById(R.id.msg);
                setTextStyle(holder1.textView, "fonts/Montserrat-Regular.otf");
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.program_section, null);
                holder1 = new ViewHolder();
                holder1.textView = (TextView) convertView.findViewById(R.id.textSeparator);
                // Headers are upper-cased for display only; the stored label keeps its case, and
                // ProgramDetailsActivity upper-cases it separately.
                holder1.textView.setText(data.toUpperCase());
                setTextStyle(holder1.textView, "fonts/Montserrat-Regular.otf");
            }
            convertView.setTag(holder1);
        }
        return convertView;
    }

    /**
     * Holds a row's views; from, next and item are filled only for slot rows.
     */
    public static class ViewHolder {

        public TextView textView;
        public TextView from;
        public ImageView next;
        public LinearLayout item;
    }

}
