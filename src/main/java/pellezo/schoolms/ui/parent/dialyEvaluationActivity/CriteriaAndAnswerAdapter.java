/*
 * Renders a flat list that mixes criterion headers and choice rows, using items that a caller adds
 * with addItem in display order. Each item picks its layout by its type: criteria use one layout
 * and choices another. A criterion shows its name and photo, while a choice is styled by whether
 * it is a checkbox or a text answer. Photos load through Picasso from the static base URL.
 * buttonEffect is a separate static helper that adds a fade on touch.
 */
package pellezo.schoolms.ui.parent.dialyEvaluationActivity;

import pellezo.schoolms.services.MSConfig;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.daily_evaluation.MSChoice;
import pellezo.schoolms.model.daily_evaluation.MSCriteria;
import pellezo.schoolms.ui.ListDataAdapter;

import com.squareup.picasso.Picasso;

public class CriteriaAndAnswerAdapter extends ListDataAdapter {

    /**
     * The context is stored in the inherited field and is used for inflating rows, colors and
     * Picasso.
     */
    public CriteriaAndAnswerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView keep separate recycling pools for criterion rows (type
        // 1) and choice rows (type 0).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // current view type
        return getItem(position) instanceof MSCriteria ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        Object obj = getItem(position);
        if (obj instanceof MSCriteria) {
            // The incoming view is replaced by a freshly inflated layout; it is not recycled.
            view = LayoutInflater.from(context).inflate(R.layout.criteria_activity, null);
            holder = createCriteriaViewHolder(view);
            MSCriteria cr = (MSCriteria) obj;
            holder.criteriaText.setText(cr.getName());
            setTextStyle(holder.criteriaText, "fonts/Montserrat-Regular.otf");
            loadPicture(cr.getPhoto(), holder.photo_criteria);
            view.setTag(holder);
        } else if (obj instanceof MSChoice) {
            view = LayoutInflater.from(context).inflate(R.layout.choice_activity, null);
            holder = createChoiceViewHolder(view);
            MSChoice choice = (MSChoice) obj;
            holder.choiceText.setText(choice.getChoice());
            // A checkbox choice that is not selected is greyed to silver and gets no picture; a
            // selected one loads its photo and shows the checkmark. A text choice reveals its
            // answer in black. A choice that is neither keeps the layout's defaults.
            if (choice.isCheckbox()) {
                if (!choice.isSelected()) {
                    holder.choiceText.setTextColor(ContextCompat.getColor(context, R.color.silver));
                } else {
                    loadPicture(choice.getPhoto(), holder.photo_choice);
                    holder.checkmark.setVisibility(View.VISIBLE);
                }
            } else if (choice.isText()) {
                holder.answerText.setVisibility(View.VISIBLE);
                holder.answerText.setText(choice.getContent());
                holder.choiceText.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            setTextStyle(holder.choiceText, "fonts/Montserrat-Regular.otf");
            view.setTag(holder);
        }
        return view;
    }

    private void loadPicture(String srcPhoto, ImageView image) {
        // A null or empty path skips loading, so the layout's own image stays.
        if (srcPhoto != null && !srcPhoto.isEmpty()) {
            // The URL is STATIC_BASE_URL with the path appended as is; the placeholder shows while
            // loading and no_store_image shows if the load fails.
            Picasso.with(context)
                    .load(MSConfig.STATIC_BASE_URL + srcPhoto)
                    .placeholder(R.drawable.placeholderimage)
                    .error(R.drawable.no_store_image)
                    .into(image);
        }
    }

    private ViewHolder createCriteriaViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.criteriaText = (TextView) v.findViewById(R.id.criteria);
        holder.photo_criteria = (ImageView) v.findViewById(R.id.photo_criteria);
        return holder;
    }

    private ViewHolder createChoiceViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.choiceText = (TextView) v.findViewById(R.id.choice);
        holder.answerText = (TextView) v.findViewById(R.id.answer);
        holder.photo_choice = (ImageView) v.findViewById(R.id.photo_choice);
        holder.checkmark = (ImageView) v.findViewById(R.id.checkmark);
        return holder;
    }

    /**
     * Every touch event, including down, move and up, starts a new 1.0-to-0.1 alpha animation;
     * returning false leaves the event unconsumed, so normal click handling still runs.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AlphaAnimation buttonClick = new AlphaAnimation(1.0f, 0.1f);
                v.startAnimation(buttonClick);
                return false;
            }
        });
    }

    /**
     * One holder type serves both layouts; only the fields of the inflated layout are filled and
     * the rest stay null.
     */
    public static class ViewHolder {
        public ImageView photo_criteria, photo_choice, checkmark;
        public TextView criteriaText, answerText, choiceText;
        public View line;
    }
}
