/*
 * List adapter that mixes module header rows and bar chart rows in a single list. MSModule items
 * render as a header text and BarData items render as a styled BarChart. Declaring two view types
 * stops recycling from handing a header view to a chart row, or the reverse. Each row's views are
 * reached through a ViewHolder stored in the view's tag.
 */
package pellezo.schoolms.ui.parent.monthEvaluationActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSModule;
import pellezo.schoolms.ui.ListDataAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class MonthEvaluationDataAdapter extends ListDataAdapter{

    @Override
    public int getViewTypeCount() {
        // Type 1 is for BarData rows and type 0 is for everything else, headers included.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        return getItem(position) instanceof BarData ? 1 : 0;
    }

    public MonthEvaluationDataAdapter(Context context){
        // context is inherited from ListDataAdapter and is needed for each inflate.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        Object item = getItem(position);

        if (item instanceof MSModule){
            // The header view is inflated once and its text is set each time it is shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.header_item, null);
                holder = new ViewHolder();
                holder.titleHeader = (TextView) convertView.findViewById(R.id.titleHeader);
                convertView.setTag(holder);
            } else {
                // The separate view types ensure a recycled view here is a header layout whose
                // holder has titleHeader set.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleHeader.setText(((MSModule)item).getModule());
        }else if (item instanceof BarData){
            // The chart is styled once on inflate and its data is bound each time it is shown.
            BarData data = (BarData)item;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bar_item, null);
                holder = new ViewHolder();
                holder.chart = (BarChart) convertView.findViewById(R.id.chart);

                // apply styling
                holder.chart.setDescription("");
                holder.chart.setDrawGridBackground(false);

                XAxis xAxis = holder.chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);

                YAxis rightAxis = holder.chart.getAxisRight();
                rightAxis.setLabelCount(5);
                // The label count is set to five, and 15 percent of the axis range is kept as
                // space above the top value.
                rightAxis.setSpaceTop(15f);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set data
            data.setValueTextColor(Color.BLACK);
            holder.chart.setData(data);
            // invalidate makes the chart redraw with the newly bound data.
            holder.chart.invalidate();
        }

        return convertView;
    }

    /**
     * Only the field matching the row's type is set: chart for bar rows, titleHeader for headers.
     */
    private class ViewHolder{
        BarChart chart;
        TextView titleHeader;
    }
}
