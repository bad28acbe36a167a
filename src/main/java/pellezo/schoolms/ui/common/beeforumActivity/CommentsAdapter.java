/*
 * ListView adapter that shows forum comments. getView reuses recycled rows through a view holder
 * and fills each row with the pseudo, the content and an optional formatted date. The delete
 * button is shown only for the "admin" role; for other roles it is hidden and the time is pinned
 * to the end of the row. add prepends and loadMore appends, and both refresh the list.
 */
package pellezo.schoolms.ui.common.beeforumActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.forum.MSForumComment;
import pellezo.schoolms.ui.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentsAdapter extends ListDataAdapter {

	private Activity context;
	/**
	 * Kept by reference, so add and loadMore change the caller's list as well.
	 */
	List<MSForumComment> comments;
	String teacherOrParent;

	public CommentsAdapter(Activity context, List<MSForumComment> comments, String teacherOrParent) {
		this.context = context;
		this.comments = comments;
		this.teacherOrParent=teacherOrParent;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public MSForumComment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever add inserts at the front.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MSForumComment comment = getItem(position);

		ViewHolder holder;

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated only when there is none to recycle. A recycled row takes its
		// holder back from the view's tag.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.comments_adapter, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.user.setText(comment.getPseudo());
		setTextStyle(holder.user, "fonts/Montserrat-Bold.otf");
		holder.commentContent.setText(comment.getContent());
		setTextStyle(holder.commentContent, "fonts/Montserrat-Regular.otf");
		// The date is optional. The pattern prints the day without a leading zero, the short month
		// name, a four-digit year and the time on a 24-hour clock.
		if(comments.get(position).getDate() != null){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm");
			String commentDate=simpleDateFormat.format(comment.getDate());
			holder.commentTime.setText(commentDate);
			setTextStyle(holder.commentTime, "fonts/Montserrat-Light.otf");
			}

		// Only the "admin" role sees the delete button. A null role goes to the hidden branch.
		if(teacherOrParent != null && teacherOrParent.equals("admin")){
			holder.deleteBtn.setVisibility(View.VISIBLE);

		}else {
			holder.deleteBtn.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.commentTime.getLayoutParams();

			// Below API 17, ALIGN_PARENT_END is not understood, so ALIGN_PARENT_RIGHT is added as
			// well to keep the time at the right edge.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
			}
			holder.commentTime.setLayoutParams(params);
		}
		return convertView;
	}

	public void add(MSForumComment newComment) {
		// Inserted at index 0, so a newly posted comment appears first.
		comments.add(0, newComment);
		notifyDataSetChanged();
	}

	/**
	 * Appended at the end, for older comments loaded page by page.
	 */
	public void loadMore(MSForumComment newComment) {
		comments.add(newComment);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView commentContent, commentTime, user;
		public Button deleteBtn;

	}

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.commentContent = (TextView) v.findViewById(R.id.commentContent);
		holder.commentTime = (TextView) v.findViewById(R.id.commentTime);
		holder.user = (TextView) v.findViewById(R.id.user);
		holder.deleteBtn=(Button) v.findViewById(R.id.deleteBtn);

		return holder;
	}

}
