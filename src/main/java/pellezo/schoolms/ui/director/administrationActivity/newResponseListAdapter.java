package pellezo.schoolms.ui.director.administrationActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.List;

/**
 * Adapter for the survey answer rows; it shares and changes the list the activity passes in, so
 * the activity's responseIndexes sees every add and delete.
 */
public class newResponseListAdapter extends ListDataAdapter {

    private List<Integer> responseIndexes;
    public static class ViewHolder {
        public EditText responseText;
    }

    Context context;

    public newResponseListAdapter(Context context, List<Integer> responseIndexes) {
        this.context= context;
        this.responseIndexes= responseIndexes;
    }

    @Override
    public Object getItem(int position) {
        return responseIndexes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return (responseIndexes != null) ? responseIndexes.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);

        // A new row is inflated each time and convertView is never reused, so recycling cannot
        // move typed text between rows; text in rows that are rebuilt is lost.
        convertView = LayoutInflater.from(context).inflate(R.layout.sondage_response_adapter, null);
        ViewHolder holder = new ViewHolder();

        String count = Integer.toString(responseIndexes.get(position));

        holder.responseText = (EditText) convertView.findViewById(R.id.responseText);
        holder.responseText.setHint(context.getResources().getString(R.string.administrationText8)+ " " + count);
        setTextStyle(holder.responseText,"fonts/Montserrat-Regular.otf");
        convertView.setTag(holder);

        return convertView;
    }

    public void deleteRow (int position){
        // Removes by position (int overload), not by the stored row number.
        responseIndexes.remove(position);
        notifyDataSetChanged();
    }

    public void addRow (int newIndex){
        // Boxed as an Integer value and appended at the end, not used as an insert position.
        responseIndexes.add(newIndex);
        notifyDataSetChanged();
    }

    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
                v.startAnimation(buttonClick);
                return false;
            }
        });
    }


}
