/*
 * Shows the comments recorded for one student, who arrives as the STUDENT extra. onCreate titles
 * the screen with the student's name and requests the comments. onServiceSuccess fills the list
 * with a CommentsAdapter. When there are no comments it hides the list and shows a placeholder
 * text instead.
 */
package pellezo.schoolms.ui.director.commentsActivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSComment;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.model.MSStudent;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.List;

import retrofit.client.Response;

public class CommentsActivity extends BaseActivity {

    MSService getCommentsService, getStudentBrothersService;
    Context context = this;
    MSServiceManager manager;
    MSStudent student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_comments_activity);
        student = (MSStudent) getIntent().getSerializableExtra("STUDENT");
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.comments) + "\n(" + student.getFirstPlusLastName() + ")");
        getStudentComments();
    }

    /**
     * Sends the teacher login credential and the student id. Without a network connection no
     * request is made and the screen stays as laid out.
     */
    public void getStudentComments(){
        if (isInternetAvailable(context)){
            manager = MSServiceManager.getInstance();
            getCommentsService = new MSService();
            getCommentsService.addParam("id", getTeacherLoginCredential());
            getCommentsService.addParam("id_student", student.getId_student());
            manager.runGetStudentComments(getCommentsService, this);
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        Log.d("im here", "onServiceSuccess: ");
        finishLoading();
        // Responses are matched by service object identity, so only the reply to the request
        // created in getStudentComments is handled.
        if (service == getCommentsService){
            // The double cast through List<?> reinterprets the same list without copying it, and
            // assumes every element is an MSComment.
            List<MSComment> comments = (List<MSComment>)(List<?>) data;
            ListView comments_listview = (ListView) findViewById(R.id.comments_listview);
            TextView noCommentsTxt = (TextView) findViewById(R.id.noCommentsTxt);
            if (comments == null || comments.size() == 0){
                comments_listview.setVisibility(View.GONE);
                noCommentsTxt.setVisibility(View.VISIBLE);
            }else {
                CommentsAdapter adapter = new CommentsAdapter(context, comments);
                comments_listview.setAdapter(adapter);
            }
        }
    }
}
