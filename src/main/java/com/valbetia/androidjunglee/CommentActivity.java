/*
 * Shows the comments of one post, whose id comes from the launching intent, and lets the user go
 * on to write a comment. The request and its result are reached through static calls on
 * DataFetchFromJson, so this screen only starts a fetch and polls that shared state. It then
 * switches its views among waiting, list, no-comments and retry states. A fetch starts from
 * onResume and from the retry button, and each is followed by setLayout. The post button opens
 * SendCommentActivity only when a network connection is found.
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valbetia.androidjunglee.adapters.CommentArrayListAdapter;
import com.valbetia.androidjunglee.utils.CommentDetail;
import com.valbetia.androidjunglee.utils.DataFetchFromJson;
import com.valbetia.androidjunglee.utils.Utility;

import java.util.ArrayList;

/**
 * Shows the comments for one post. onResume starts the request, and setLayout reads the result 5
 * seconds later, or once it has arrived if that takes longer.
 */
public class CommentActivity  extends AppCompatActivity {

    private static final String TAG = "CommentActivity";

    RecyclerView recyclerView;
    Toolbar toolbar;
    ProgressBar mProgressBar;
    /**
     * Holds the list that setLayout last got from DataFetchFromJson; the delayed task tests this
     * field when it runs.
     */
    ArrayList<CommentDetail> commentDetails = new ArrayList<>();
    TextView textView;
    ScrollView scrollView;
    RelativeLayout relativeLayout;
    Button tryAgain,postComment;
    int postId;
    String postURL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        scrollView = (ScrollView)findViewById(R.id.scrollViewComment);
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutComment);
        mProgressBar = (ProgressBar)findViewById(R.id.commentProgressBar);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.commentRecyclerView);
        textView = (TextView)findViewById(R.id.comment_message);
        tryAgain = (Button)findViewById(R.id.tryAgain);
        postComment = (Button)findViewById(R.id.postComment);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.comment));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     onBackPressed();


                                                 }
                                             }
        );


        recyclerView.setHasFixedSize(true);
        // -1 marks a missing extra. In that case no request is sent, but setLayout still runs and
        // shows whatever list getComments returns.
        postId = getIntent().getIntExtra("postId",-1);
        postURL = getIntent().getStringExtra("postURL");
        // Starts in the waiting state: the progress bar and message are shown, while the list,
        // retry and post buttons stay hidden until setLayout's task decides.
        mProgressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText("Please Wait !!!");
        tryAgain.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        postComment.setVisibility(View.GONE);


        // Unlike onResume, retry does not check connectivity first. Each tap calls setLayout
        // again, so each tap schedules its own delayed task.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Please Wait ...Trying Again !!!");
                tryAgain.setVisibility(View.GONE);
                postComment.setVisibility(View.GONE);
                // Retry sends the request again, as onResume does, and reads its result.
                if (postId != -1) {
                    DataFetchFromJson.getCommentRequest(postId);
                }
                setLayout();
            }
        });

        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CommentActivity.this, SendCommentActivity.class);
                // Needed because the activity is started from the application context, which has
                // no task of its own. Without a network only a toast is shown.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("postId",postId);
                i.putExtra("title","Post Comment");
                boolean networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if(networkConnected) {
                    getApplicationContext().startActivity(i);
                } else {
                    Utility.NonetworkToastMessage(getApplicationContext());
                }
            }
        });
    }

    public void setLayout() {
        try {
            // The list object is taken here, once per call, not when the delayed task runs.
            commentDetails = DataFetchFromJson.getComments();
            // After 5000 ms an empty list shows "No comments found", unless the request is still
            // unanswered; then it looks again each second.
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if the reply lands at 7.2 s, the checks at 5, 6 and 7 s see an
                    // empty list with the request pending and post again. The check at 8 s goes on
                    // to draw whichever state the list then gives.
                    if (commentDetails.isEmpty() && DataFetchFromJson.isCommentRequestPending()) {
                        mProgressBar.postDelayed(this, 1000);
                        return;
                    }
                    // With a non-empty list the message panel is hidden and the list is shown with
                    // the post button; the toolbar is made visible in both outcomes.
                    if (!commentDetails.isEmpty()) {

                        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        scrollView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(layoutManager);
                        relativeLayout.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                        postComment.setVisibility(View.VISIBLE);
                        CommentArrayListAdapter adapter = new CommentArrayListAdapter(getBaseContext(), commentDetails);
                        recyclerView.setAdapter(adapter);

                    } else {

                        // When the list is empty and no request is pending, the message panel
                        // shows the no-comments text and the post button stays visible.
                        relativeLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        textView.setText("Sorry!!! No comments found");
                        toolbar.setVisibility(View.VISIBLE);
                        postComment.setVisibility(View.VISIBLE);

                    }
                }
            }, 5000);

        } catch (Exception e) {
            // Reached only if getComments or the scheduling throws. The delayed task runs later,
            // outside this try, so its errors are not handled here. Shows retry and hides the post
            // button.
            scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Slow Internet!!!");
            tryAgain.setVisibility(View.VISIBLE);
            postComment.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the list the field holds, which after an earlier setLayout is the object
        // getComments returned.
        commentDetails.clear();
        boolean networkConnected = Utility.isConnectingToInternet(getBaseContext());
        if(networkConnected) {
            if(postId != -1) {
                DataFetchFromJson.getCommentRequest(postId);
            }
            setLayout();
        }
        else{
            // Without a connection nothing is requested or scheduled. The retry button is then the
            // way to try again, and it does not recheck the network.
            textView.setVisibility(View.VISIBLE);
            textView.setText("No Internet!!!");
            tryAgain.setVisibility(View.VISIBLE);


        }
    }
}
