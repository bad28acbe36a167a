/*
 * Renders chat messages as bubbles over a list it shares with the activity rather than copying.
 * getView inflates a row only when no recycled view is given and caches its child views in a
 * ViewHolder tag. It then decides the sender side from from_admin, moves the bubble and its texts
 * to that side, and formats the date. add appends and loadMore prepends, and both notify the list
 * so it redraws.
 */
package pellezo.schoolms.ui.common.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSChatMessage;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatAdapter extends ListDataAdapter {

    /**
     * Same list object the activity holds; a null list gives a count of 0 and null items.
     */
    private final List<MSChatMessage> chatMessages;
    private Activity context;

    public ChatAdapter(Activity context, List<MSChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    public int getCount() {
        return chatMessages != null ? chatMessages.size() : 0;
    }

    public MSChatMessage getItem(int position) {
        return chatMessages != null ? chatMessages.get(position) : null;
    }

    /**
     * Ids equal positions, so every id shifts when loadMore prepends rows.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MSChatMessage chatMessage = getItem(position);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(R.layout.chat_adapter, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
            // The font is applied only to newly inflated rows; recycled rows keep it.
            setAllTextsStyle((ViewGroup) convertView, "fonts/Montserrat-Light.otf");
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null from_admin falls back to isParentSender, "1" marks the message as not mine, "0"
        // as mine, and any other value leaves it not mine.
        boolean myMsg = false;
        if (chatMessage.getFrom_admin() == null) {
            myMsg = chatMessage.isParentSender();
        } else if (chatMessage.getFrom_admin().equals("1")) {
            myMsg = false;
        } else if (chatMessage.getFrom_admin().equals("0")) {
            myMsg = true;
        }

        // Alignment is set on every bind because a recycled row may still carry the other side's
        // layout.
        setAlignment(holder, myMsg);
        holder.txtMessage.setText(chatMessage.getMessage());
        // When the date is null, txtInfo is not updated for this row.
        if (chatMessage.getDate() != null) {

            // Two-digit day, full month name, four-digit year, two spaces, then 24-hour time with
            // seconds; month names follow the default locale.
            String pattern = "dd MMMM yyyy  HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            holder.txtInfo.setText(sdf.format(chatMessage.getDate()));
        }

        return convertView;
    }

    public void add(MSChatMessage message) {
        chatMessages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the top, so calling it once per message of a page reverses that page's order.
     */
    public void loadMore(MSChatMessage message) {
        chatMessages.add(0, message);
        notifyDataSetChanged();
    }

    /**
     * Messages that are not mine get the incoming background and move to the right; mine get the
     * outgoing background and move to the left. Both RelativeLayout rules are changed each time
     * because addRule(verb, 0) removes a rule that a recycled row's params would otherwise keep,
     * leaving the row pinned to both sides.
     */
    @SuppressWarnings("deprecation")
    private void setAlignment(ViewHolder holder, boolean isMe) {
        if (!isMe) {
            holder.contentWithBG
                    .setBackgroundResource(R.drawable.in_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtInfo.setLayoutParams(layoutParams);
        } else {
            holder.contentWithBG.setBackgroundResource(R.drawable.out_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtInfo.setLayoutParams(layoutParams);

        }
    }

    /**
     * View lookups run once per inflated row and are reused through the tag.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.content = (LinearLayout) v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
        return holder;
    }

    private static class ViewHolder {
        public TextView txtMessage;
        public LinearLayout content;
        public LinearLayout contentWithBG;
        public TextView txtInfo;
    }
}
