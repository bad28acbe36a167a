/*
 * Displays one forum thread with its comments, and lets the user add comments, delete comments,
 * page in more comments, and (as admin) delete the whole thread. onCreate reads the user's role
 * and the clicked thread from the launching Intent, fills the header views and binds the thread's
 * comment list to a CommentsAdapter. Each server request goes through MSServiceManager, and its
 * result comes back to onServiceSuccess. That method tells the requests apart by comparing the
 * returned MSService with the fields holding each request, so a field must be assigned before its
 * request runs. The newCommentExists and commentDeleted flags decide whether back() reports
 * RESULT_OK to the caller.
 */
package pellezo.schoolms.ui.common.beeforumActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.forum.MSForumComment;
import pellezo.schoolms.model.forum.MSThreadWithComments;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;
import pellezo.schoolms.ui.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class BeeforumCommentsActivity extends BaseActivity{

    MSServiceManager manager;
    /**
     * A new MSService is created for every request and stored here. onServiceSuccess matches
     * responses by reference against these fields, so only the most recent request of each kind is
     * recognised.
     */
    MSService serviceInsertComment, serviceLoadMoreComments, serviceDeleteComment;
    MSService serviceDeleteThread;

    ListView comments_list;

    String id_thread, teacherOrParent, loginCredential, firstName, comment;
    EditText commentEdittext;
    List<MSForumComment> comments;
    /**
     * This is the comment count captured before a load-more request. When the page arrives, it
     * keeps the selection on the row that was last before the page.
     */
    int lastSize;
    Context context = this;

    /**
     * isLoading blocks further load-more requests while one is pending. It is cleared when the
     * page arrives, or right away if there is no connection.
     */
    boolean newCommentExists = false, commentDeleted = false, threadDeleted = false, isLoading = false;
    /**
     * commentIndex is the list position captured when a delete button is tapped. It is read again
     * when the user confirms and after the server confirms, so the list must not shift in between.
     */
    int commentIndex, position;
    CommentsAdapter commentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beeforum_comments);

        newCommentExists = false;

        //Display data
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.comments_layout);
        setAllTextsStyle(mainLayout, "fonts/Montserrat-Light.otf");

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(R.string.beeforumText3);

        TextView textBack = (TextView) findViewById(R.id.back);
        textBack.setText(R.string.acceuilText5);

        Intent intent = getIntent();
        teacherOrParent = intent.getStringExtra("teacherOrParent");
        // Admins see the delete-thread button, and the button that opens the comment dialog is
        // hidden.
        if (teacherOrParent != null && teacherOrParent.equals("admin")) {
            Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
            deleteBtn.setVisibility(View.VISIBLE);

            ImageView postBtn = (ImageView) findViewById(R.id.postBtn);
            postBtn.setVisibility(View.GONE);
        }

        position = intent.getIntExtra("position", 0);
        // Admins use the teacher credential and teacher first name. For a null or unknown role,
        // loginCredential and firstName stay null.
        if (teacherOrParent != null && (teacherOrParent.equals("teacher") || teacherOrParent.equals("admin"))){
            loginCredential = getTeacherLoginCredential();
            firstName = getSharedPrefs().getString("firstnameTeacher", null);
        }
        else if (teacherOrParent != null && teacherOrParent.equals("parent")){
            loginCredential = getParentLoginCredential();
            firstName = getSharedPrefs().getString("firstnameParent", null);
        }
        // The launching Intent must carry a clickedThread extra, because the next line
        // dereferences it.
        MSThreadWithComments threadWithComments = (MSThreadWithComments)intent.getSerializableExtra("clickedThread");
        id_thread = threadWithComments.getThread().getId_forum_thread();

        String postTitle = threadWithComments.getThread().getTitle();
        String postContent = threadWithComments.getThread().getContent();
        String postUser = threadWithComments.getThread().getPseudo();
        Date date = threadWithComments.getThread().getDate();
        // This formats the header date in the device's default locale, with the day without a
        // leading zero, the full month name and 24-hour time.
        SimpleDateFormat dt1 = new SimpleDateFormat("d MMMM yyyy HH:mm");
        String postDate = dt1.format(date);

        TextView threadTitle = (TextView) findViewById(R.id.threadTitle);
        setTextStyle(threadTitle,"fonts/Montserrat-Bold.otf");
        threadTitle.setText(postTitle);

        TextView threadContent = (TextView) findViewById(R.id.threadContent);
        setTextStyle(threadContent,"fonts/Montserrat-Regular.otf");
        threadContent.setText(postContent);

        TextView user = (TextView) findViewById(R.id.user);
        user.setText(getResources().getString(R.string.beeforumText11) + postUser +
                " -- " + postDate);

        // The adapter shares this list instance, so the delete handler removes from it directly
        // and then only calls notifyDataSetChanged.
        comments = threadWithComments.getComments();
        comments_list = (ListView) findViewById(R.id.comments_list);

        commentsAdapter = new CommentsAdapter(this, comments, teacherOrParent);
        comments_list.setAdapter(commentsAdapter);

        comments_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page whenever the last visible position reaches a multiple of 10
                int lastIndexInScreen = firstVisibleItem + visibleItemCount;
                // onScroll fires many times per gesture. It triggers at 10, 20, 30 and so on:
                // firstVisibleItem 3 with 7 visible rows gives 10 and loads, while 4 with 7 gives
                // 11 and does not. The isLoading flag stops repeated calls at the same position
                // from sending duplicate requests.
                if (lastIndexInScreen != 0 && lastIndexInScreen % 10 == 0 && !isLoading) {
                    isLoading = true;
                    if (isInternetAvailable(context)) {
                        loadMore();
                    }
                    else {
                        isLoading = false;
                    }
                }
            }
        });
    }

    public void loadMore(){
        lastSize = comments.size();
        manager = MSServiceManager.getInstance();
        serviceLoadMoreComments = new MSService(0);
        serviceLoadMoreComments.addParam("id", loginCredential);
        serviceLoadMoreComments.addParam("id_thread", id_thread);

        // The last loaded comment's date is the paging key. It is sent as yyyy-MM-dd HH:mm:ss with
        // an English locale so the digits do not depend on the device locale. The list must hold
        // at least one comment at this point.
        Date date = comments.get(lastSize-1).getDate();
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateStr = dt1.format(date);
        serviceLoadMoreComments.addParam("date", dateStr);

        manager.runLoadMoreThreadComments(serviceLoadMoreComments, this);
    }

    public void deletePost(View v){
        View view = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);

        Runnable yes = new Runnable() {
            @Override
            public void run() {
                // The thread is deleted only after the user confirms in the two-button dialog.
                runDeleteThread();
            }
        };
        String msg = getResources().getString(R.string.deleteThread);
        showTwoBtnsDialog(view, msg, yes, Constants.INFO_DIALOG);
    }

    public void runDeleteThread(){
        manager = MSServiceManager.getInstance();
        serviceDeleteThread = new MSService(0);

        serviceDeleteThread.addParam("id", loginCredential);
        serviceDeleteThread.addParam("id_thread", id_thread);

        manager.runDeleteThread(serviceDeleteThread, this);
    }

    public void writePost(View v){
        View view = getLayoutInflater().inflate(R.layout.comment_dialog, null);
        // The EditText is kept in a field so the confirm Runnable can read what was typed when the
        // user presses the button, not when the dialog opens.
        commentEdittext = (EditText) view.findViewById(R.id.commentEdittext);
        Runnable yes = new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                comment = commentEdittext.getText().toString();
                // Empty text sends nothing. Without a connection the comment is dropped with no
                // message.
                if (comment.length() != 0) {
                    if (isInternetAvailable(context)) {
                        runPostService();
                    }
                }
            }
        };

        String msg = getResources().getString(R.string.beeforumText8);
        showCustomDialog(view, msg, yes);
    }

    public void runPostService(){
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            serviceInsertComment = new MSService(0);
            MSForumComment msForumComment = new MSForumComment();

            // setId carries the user's login credential, not a comment id. The new comment's id
            // comes back in the server response.
            msForumComment.setId(loginCredential);
            msForumComment.setContent(comment);
            msForumComment.setId_forum_thread(id_thread);

            manager.runInsertForumComment(serviceInsertComment, this, msForumComment);
        }
    }

    public void deleteComment(View v){
        // The button sits inside the row view, so its parent is passed to getPositionForView to
        // get the adapter position of that row.
        commentIndex = comments_list.getPositionForView((View) v.getParent());
        View view = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);

        Runnable yes = new Runnable() {
            @Override
            public void run() {
                // The comment id is looked up at confirm time, using the position captured when
                // the button was tapped.
                String id_comment = comments.get(commentIndex).getId_comment();
                runDeleteComment(id_comment);
            }
        };
        String msg = getResources().getString(R.string.deleteComment);
        showTwoBtnsDialog(view, msg, yes, Constants.INFO_DIALOG);
    }

    public void runDeleteComment(String id_comment){
        if (isInternetAvailable(context)) {
            manager = MSServiceManager.getInstance();
            serviceDeleteComment = new MSService(0);

            serviceDeleteComment.addParam("id", loginCredential);
            serviceDeleteComment.addParam("id_comment", id_comment);

            manager.runDeleteForumComment(serviceDeleteComment, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {

        // finishLoading runs for every response type, before the branches below.
        finishLoading();

        if (service == serviceInsertComment) {
            List<MSForumComment> commentsList = (List<MSForumComment>)(List<?>)data;
            // A null or empty response adds nothing and leaves newCommentExists false.
            if (commentsList == null || commentsList.size() == 0) {
                return;
            }
            MSForumComment comment = commentsList.get(0);
            // The author shown is the local first name, which replaces whatever pseudo the
            // response carried.
            comment.setPseudo(firstName);
            commentsAdapter.add(comment);
            newCommentExists = true;

            // This jumps the list to the last row and then animates it back to the top.
            int size = comments_list.getCount();
            comments_list.setSelection(size-1);
            comments_list.smoothScrollToPosition(0);
        }
        else if (service == serviceLoadMoreComments){
            isLoading = false;
            List<MSForumComment> newComments = (List<MSForumComment>)(List<?>)data;
            for (MSForumComment comment : newComments){
                commentsAdapter.loadMore(comment);
                // Every iteration sets the same selection, so after the loop the view rests on the
                // row that was last before the new page.
                comments_list.setSelection(lastSize-1);
            }
        }
        else if (service == serviceDeleteComment){
            // The comment leaves the list only when the success dialog's button is pressed, not
            // when the server replies.
            Runnable yes = new Runnable() {
                @Override
                public void run() {
                    comments.remove(commentIndex);
                    commentsAdapter.notifyDataSetChanged();
                    commentDeleted = true;
                }
            };

            String msg = getResources().getString(R.string.commentDeleted);
            View view = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(view, msg, yes, Constants.SUCCESS_DIALOG);
        }
        else if (service == serviceDeleteThread){
            // After a thread deletion, the activity closes with RESULT_OK once the user dismisses
            // the success dialog.
            Runnable yes = new Runnable() {
                @Override
                public void run() {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            };

            String msg = getResources().getString(R.string.threadDeleted);
            View view = getLayoutInflater().inflate(R.layout.one_button_dialog, null);
            showOneBtnDialog(view, msg, yes, Constants.SUCCESS_DIALOG);
        }
    }

    @Override
    public void back(View v){
        // RESULT_OK is set only if a comment was added or deleted here. Otherwise finish() leaves
        // Android's default RESULT_CANCELED.
        if (newCommentExists || commentDeleted) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
        }
        else {
            finish();
        }
    }
}
