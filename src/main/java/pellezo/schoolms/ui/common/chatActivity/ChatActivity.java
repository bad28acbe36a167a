/*
 * Displays a chat conversation and keeps it in step with three services whose responses all arrive
 * in onServiceSuccess, which tells them apart by reference equality against the stored service
 * fields. The first load builds the adapter over the received list, a send response appends one
 * message and scrolls to the bottom, and a load-more response prepends older messages while
 * keeping the same message in view. The messages field and the adapter share one list, so adapter
 * changes show up in messages.size(). The isLoading and firstScroll flags gate the scroll listener
 * so that reaching the top asks the subclass's loadMore for one page at a time.
 */
package pellezo.schoolms.ui.common.chatActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.model.MSChatMessage;
import pellezo.schoolms.model.MSObject;
import pellezo.schoolms.services.MSService;
import pellezo.schoolms.services.MSServiceManager;
import pellezo.schoolms.ui.BaseActivity;

import java.util.Collections;
import java.util.List;

import retrofit.client.Response;

/**
 * Base class for the chat screens; subclasses supply the services.
 */

public abstract class ChatActivity extends BaseActivity {

    protected ChatAdapter ChatAdapter;
    protected List<MSChatMessage> messages;

    protected ListView messagesContainer;

    protected EditText messageET;

    protected MSChatMessage chatMessage;

    protected MSServiceManager manager;
    protected MSService serviceChatMessage;
    protected MSService serviceAddChatMessage;
    protected MSService serviceLoadMoreMsgs;
    protected String loginCredential;

    /**
     * Adapter count taken just before a load-more request, used to keep the same message at the
     * top once older ones are prepended.
     */
    int oldCount;

    /**
     * True while a load-more request runs, and left true once a page comes back with fewer than 10
     * messages, which stops further requests.
     */
    boolean isLoading = false;

    /**
     * Skips the onScroll callback that fires when the list is laid out or repositioned, which
     * would otherwise report row 0 and start a load at once.
     */
    boolean firstScroll = true;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        ((TextView) findViewById(R.id.title)).setText(R.string.headerText7);
        ((TextView)findViewById(R.id.back)).setText("");
        // Without a connection no service objects are created, so the service fields stay null.
        if(isInternetAvailable(context)) {
            runServices();
        }
    }

    private void runServices() {
        manager = MSServiceManager.getInstance();
        serviceChatMessage = new MSService();
    }

    @Override
    public void onServiceStarted(MSService service) {
        beginLoading();
        // Only the load-more service sets the flag, so the scroll listener cannot start a second
        // page request while one is pending.
        if (service == serviceLoadMoreMsgs) {
            isLoading = true;
        }
    }

    @Override
    public void onServiceSuccess(MSService service, List<MSObject> data, Response response) {
        finishLoading();
        if (service == serviceChatMessage) {
            // The double cast reuses the received list as chat messages without copying; an
            // element of another type fails only when it is read.
            messages = (List<MSChatMessage>)(List<?>) data;
            // Reversed in place, and the adapter keeps this same list, so later add and loadMore
            // calls change messages too.
            Collections.reverse(messages);
            ChatAdapter = new ChatAdapter(this,messages);
            messagesContainer = (ListView) findViewById(R.id.messagesContainer);
            messagesContainer.setAdapter(ChatAdapter);
            messagesContainer.setSelection(ChatAdapter.getCount() - 1);
            firstScroll = true;

            messagesContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires only at the top row, with no request pending, not on the initial
                    // callback, and only when at least 10 messages are shown.
                    if(firstVisibleItem == 0 && !isLoading && !firstScroll && !messages.isEmpty() && messages.size() >=10) {
                        oldCount = ChatAdapter.getCount();
                        isLoading = false;
                        firstScroll = true;
                        loadMore();
                    }
                    // Each callback clears the flag, so only the one callback after it is set gets
                    // skipped.
                    if(firstScroll)
                        firstScroll = false;
                }
            });


        } else if(service == serviceAddChatMessage){
            List<MSChatMessage> msgs = (List<MSChatMessage>)(List<?>) data;
            if(msgs != null && msgs.size() > 0){
                messageET = (EditText) findViewById(R.id.messageEdit);
                chatMessage = msgs.get(0);
                ChatAdapter.add(chatMessage);
                ChatAdapter.notifyDataSetChanged();
                scroll();
                messageET.setText("");
            }
        }else if(service == serviceLoadMoreMsgs){
            List<MSChatMessage> msgs = (List<MSChatMessage>)(List<?>) data;
            // The page size is taken as 10: a short page means no older messages remain and
            // loading stays blocked, a full page allows another request, and a larger page leaves
            // the flag unchanged.
            if (msgs.size() < 10) {
                isLoading = true;
            } else if (msgs.size() == 10) {
                isLoading = false;
            }
            // Each message goes to index 0, so the page ends up reversed: [a, b, c] becomes c, b,
            // a above the existing rows.
            for(MSChatMessage msg : msgs) {
                ChatAdapter.loadMore(msg);
            }
            // With 10 shown and 10 added, the count is 20 and 20 - 10 = 10 selects the row that
            // was at the top before.
            messagesContainer.setSelection(ChatAdapter.getCount() - oldCount);
            firstScroll = false;
        }
    }

    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    public abstract void loadMore();

    public abstract void runService();

    public abstract void sendMessage(View v);

}
