/*
 * Builds the bus rows for the tracking list: name and number, driver, phone with call button, and
 * how long ago the bus last reported. Rows are recycled through a ViewHolder stored in the view's
 * tag, so each field is set or cleared on every bind. Rows with an update time send clicks to
 * TrackingActivity.showBus with their position, and the call button carries the phone number in
 * its tag.
 */
package pellezo.schoolms.ui.director.trackingActivity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.bus_tracking.MSBus;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

public class TrackingAdapter extends ListDataAdapter {
   private Context context;
   /**
    * Held as given. Positions passed to showBus index into this list.
    */
   List<MSBus> buses;

   /**
    * Caches a row's views so recycled rows skip findViewById.
    */
   private static class ViewHolder {
       public TextView lastUpdateTxt;
       public TextView busName;
       public TextView phoneTxt;
       public Button callBtn;
       public TextView busNbr;
       public TextView driverName;
   }

   public TrackingAdapter(Context context, List<MSBus> buses) {
        this.context = context;
        this.buses = buses;
    }

   @Override
    public int getCount() {
        return buses.size();
    }

   @Override
    public MSBus getItem(int position) {
        return buses.get(position);
    }

   @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

   @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
       LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       ViewHolder vh = null;

       if (convertView == null) {
           // Inflated with no parent. After that ListView hands it back as convertView for reuse.
           convertView = mInflater.inflate(R.layout.admin_tracking_adapter, null);
           vh = createViewHolder(convertView);
           convertView.setTag(vh);
       } else {
           vh = (ViewHolder) convertView.getTag();
       }
       if (buses.size() != 0) {
           MSBus bus = buses.get(position);
           // For example, the name Bus 3 and the number 12 show as Bus 3 (12).
           vh.busName.setText(bus.getName() + " (" + bus.getNumber() + ")");
           // Set bus infos
           if (bus.getDriver_name() != null) {
               vh.driverName.setText(bus.getDriver_name());
           } else {
               // Cleared rather than skipped, so a recycled row does not keep the previous bus's
               // driver.
               vh.driverName.setText("");
           }
           if (bus.getTel_number() == null) {
               // phoneTxt is hidden here and made visible in the other branch, so a recycled row
               // does not keep the visibility it had.
               vh.phoneTxt.setVisibility(View.INVISIBLE);
               vh.callBtn.setVisibility(View.INVISIBLE);
           } else {
               vh.phoneTxt.setText(bus.getTel_number());
               vh.phoneTxt.setVisibility(View.VISIBLE);
               vh.callBtn.setVisibility(View.VISIBLE);
               // The tag is the number to dial, read back from the clicked view.
               vh.callBtn.setTag(bus.getTel_number());
           }
           if (bus.getTime() != null) {
               String date = "";

               // The elapsed value goes to getRelativeDate, which reads it as seconds.
               date = getRelativeDate(bus.getEllapsedSinceNow());
               vh.lastUpdateTxt.setText(date);
               vh.lastUpdateTxt.setTextColor(ContextCompat.getColor(context, R.color.darkGreen));
               // Only rows with an update time get a click handler, because showBus needs a
               // position. Other rows clear the handler from an earlier bus.
               convertView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                           ((TrackingActivity) context).showBus(position);
                   }
               });
           } else {
               vh.lastUpdateTxt.setText(context.getResources().getString(R.string.noUpdates));
               vh.lastUpdateTxt.setTextColor(ContextCompat.getColor(context, R.color.red));
               convertView.setOnClickListener(null);
           }
       }
        return convertView;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.busName = (TextView) v.findViewById(R.id.busName);
        holder.busNbr = (TextView) v.findViewById(R.id.busNbr);
        holder.driverName = (TextView) v.findViewById(R.id.driverName);

        holder.lastUpdateTxt = (TextView) v.findViewById(R.id.lastUpdateTxt);

        holder.callBtn = (Button) v.findViewById(R.id.callBtn);

        holder.phoneTxt = (TextView) v.findViewById(R.id.phoneTxt);

        return holder;
    }

   /**
    * Splits the input seconds into days, hours and minutes and reports only the largest nonzero
    * unit, as the since string, the number and a unit string from resources. For example, 90061
    * gives 1 day, 7300 gives 2 hours, 150 gives 2 minutes, and anything under 60 gives the now
    * string.
    */
   public String getRelativeDate(int input) {
        int days = input / 86400;
        Log.d("days==", days + "");
        int hours = (input % 86400) / 3600;
        Log.d("hours==", hours + "");
        int minutes = (input % 86400) % 3600 / 60;
        int seconds = (input % 86400) % 3600 % 60;

        if (days > 0)
            return context.getResources().getString(R.string.since) + " " + String.valueOf(days) + " " + context.getResources().getString(R.string.days);
        else if (hours > 0) {
            if (hours < 24)
                return context.getResources().getString(R.string.since) + " " + String.valueOf(hours) + " " + context.getResources().getString(R.string.hours);
            else
                return context.getResources().getString(R.string.since) + " " + String.valueOf(days) + " " + context.getResources().getString(R.string.days);
        } else if (minutes == 0) {
            return context.getResources().getString(R.string.now);
        } else
            return context.getResources().getString(R.string.since) + " " + String.valueOf(minutes) + " " + context.getResources().getString(R.string.minutes);
    }

}
