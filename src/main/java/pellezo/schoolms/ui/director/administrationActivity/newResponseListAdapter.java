/*
 * Backs the survey screen's answer list: each row is an EditText whose hint shows the row's
 * number. Two parallel lists are kept in step: the row numbers, which are shared with the
 * activity, and a one-element String array per row that holds what was typed. Each getView call
 * builds a fresh row, restores its text from that array, and attaches a watcher that writes edits
 * back into it, so text survives a list rebuild after addRow or deleteRow.
 */
package pellezo.schoolms.ui.director.administrationActivity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class newResponseListAdapter extends ListDataAdapter {

    private List<Integer> responseIndexes;
    /**
     * One String[1] per row acts as a mutable box the row's TextWatcher writes into; its position
     * must match responseIndexes at all times.
     */
    private List<String[]> responseTexts = new ArrayList<String[]>();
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
        // A null list counts as an empty adapter.
        return (responseIndexes != null) ? responseIndexes.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);

        // A new row is inflated each time and convertView is never reused, so recycling cannot
        // move typed text between rows; typed text is kept per row and restored on rebuild.
        convertView = LayoutInflater.from(context).inflate(R.layout.sondage_response_adapter, null);
        ViewHolder holder = new ViewHolder();

        String count = Integer.toString(responseIndexes.get(position));

        holder.responseText = (EditText) convertView.findViewById(R.id.responseText);
        // Hint is the localized label plus the row number, e.g. number 3 gives the label followed
        // by " 3".
        holder.responseText.setHint(context.getResources().getString(R.string.administrationText8)+ " " + count);
        setTextStyle(holder.responseText,"fonts/Montserrat-Regular.otf");
        // The array is captured by the watcher, so later edits update this row's stored text even
        // though the row view is rebuilt.
        final String[] typed = responseTexts.get(position);
        holder.responseText.setText(typed[0]);
        holder.responseText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                typed[0] = s.toString();
            }
        });
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Removes the same position from both lists so text and numbers stay paired; the list passed
     * in by the activity shrinks too.
     */
    public void deleteRow (int position){
        responseTexts.remove(position);
        responseIndexes.remove(position);
        notifyDataSetChanged();
    }

    public void addRow (int newIndex){
        responseIndexes.add(newIndex);
        responseTexts.add(new String[]{""});
        notifyDataSetChanged();
    }

    /**
     * Fades a touched view from full to 10% opacity; returning false lets the click still reach
     * the view's handler.
     */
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
