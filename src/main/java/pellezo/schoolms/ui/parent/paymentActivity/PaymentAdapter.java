/*
 * Binds a list of MSPayment entries to rows of the payment_adapter layout. Recycled rows reuse a
 * ViewHolder stored in their tag. An entry with an empty name and amount "0" is drawn as a
 * no-payment message with blank date and amount. Any other entry shows its name, a formatted date
 * and its amount with currency, each in its own font.
 */
package pellezo.schoolms.ui.parent.paymentActivity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.payment.MSPayment;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class PaymentAdapter extends ListDataAdapter {

    private Activity context;
    List<MSPayment> payments;
    String teacherOrParent;

    /**
     * The list reference is kept as given, so PaymentActivity's padding placeholder is what this
     * adapter shows.
     */
    public PaymentAdapter(Activity context, List<MSPayment> data){
        this.context = context;
        this.payments = data;
        this.teacherOrParent = teacherOrParent;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public MSPayment getItem(int i) {
        return payments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, since entries have no stable id here.
        return i;
    }

    /**
     * Caches the row's three text views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder{

        public TextView payment_name;
        public TextView payment_date;
        public TextView payment_amount;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If holder not exist then locate all view from UI file.
        if (convertView == null) {
            // inflate UI from XML file
            convertView = vi.inflate(R.layout.payment_adapter, null);
            // get all UI view
            viewHolder = createViewHolder(convertView);
            // set tag for holder
            convertView.setTag(viewHolder);
        } else {
            // if holder created, get tag from view
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Guards the lookup; with an empty list, getCount returns 0 and no row is requested.
        if (payments.size()!=0){
            MSPayment payment = payments.get(position);
            // An entry counts as a placeholder only when its name is exactly empty and its amount
            // is exactly the string "0"; the string resource then replaces the literal text.
            if (payment.getName().equals("") && payment.getAmount().equals("0")){
                viewHolder.payment_name.setText("Nothing");
                viewHolder.payment_name.setText(R.string.NO_PAYMENT);
                viewHolder.payment_date.setText("");
                viewHolder.payment_amount.setText("");
            }else {
                //name
                viewHolder.payment_name.setText(payment.getName());
                setTextStyle(viewHolder.payment_name, "fonts/Montserrat-Regular.otf");

                //date
                if (payment.getDate()!= null){
                    // The pattern gives an unpadded day, an abbreviated month name and a
                    // four-digit year in the default locale; a null date leaves the field blank.
                    String date = new SimpleDateFormat("d MMM yyyy").format(payment.getDate());
                    viewHolder.payment_date.setText(date);
                    setTextStyle(viewHolder.payment_date,"fonts/Montserrat-Light.otf");
                } else {
                    viewHolder.payment_date.setText("");
                }

                //amount
                viewHolder.payment_amount.setText(payment.getAmount()+" "+payment.getCurrency());
                setTextStyle(viewHolder.payment_amount,"fonts/Montserrat-Bold.otf");

            }

        }


        return convertView;

    }

    /**
     * Runs once per inflated row; the ids must exist in the payment_adapter layout, or the holder
     * fields are null.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.payment_name = (TextView) v.findViewById(R.id.payment_name);
        holder.payment_date = (TextView) v.findViewById(R.id.payment_date);
        holder.payment_amount = (TextView) v.findViewById(R.id.payment_amount);

        return holder;

    }
}
