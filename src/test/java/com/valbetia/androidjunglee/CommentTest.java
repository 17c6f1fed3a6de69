/*
 * Robolectric tests for a post's comment list and the comment form, run against the TestDevice
 * rule's fake news server. openComments follows the app's own route: it opens DetailActivity, taps
 * its floating button and builds CommentActivity from the started intent. The fetched comments are
 * read through DataFetchFromJson.getComments(), a static list shared across screens, and each test
 * waits until that list reaches the expected size. writeComment opens SendCommentActivity from the
 * comment screen, fills its three fields and sends. Posts 101, 102 and 404 on the fake server have
 * two, zero and zero comments.
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbetia.androidjunglee.utils.DataFetchFromJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @Rule
    public TestDevice device = new TestDevice();

    /** Opens the comments from the detail screen's button, as the app does, and waits for them. */
    private CommentActivity openComments(int postId, int expected) throws Exception {
        // Post ids are passed as strings here, the same way the list screens pass them.
        Intent post = new Intent(device.context(), DetailActivity.class).putExtra("Class", "Main")
                .putExtra("catId", "76").putExtra("msgId", String.valueOf(postId)).putExtra("img_pid", "0")
                .putExtra("bookmarkValue", "N");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, post).setup().get();
        detail.findViewById(R.id.fab).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The comment list is static, so waiting on its size tells when the fetch has landed.
        // idleFor then lets the screen bind the list.
        device.waitFor(() -> DataFetchFromJson.getComments().size() == expected);
        device.idleFor(5);
        return comments;
    }

    private static String text(CommentActivity comments) {
        return ((TextView) comments.findViewById(R.id.comment_message)).getText().toString();
    }

    @Test
    public void aPostsCommentsAreListed() throws Exception {
        // Post 101 has two comments on the fake server.
        CommentActivity comments = openComments(101, 2);
        RecyclerView list = comments.findViewById(R.id.commentRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ravi", ((TextView) list.getChildAt(0).findViewById(R.id.tvCommentName)).getText().toString());
        assertEquals("Repair should be cheap.",
                ((TextView) list.getChildAt(1).findViewById(R.id.tvCommentContent)).getText().toString());
        // The button that opens the comment form is visible once comments are loaded.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.postComment).getVisibility());
    }

    @Test
    public void aPostWithoutCommentsSaysSo() throws Exception {
        assertEquals("Sorry!!! No comments found", text(openComments(102, 0)));
    }

    @Test
    public void offlineSaysNoInternetAndTryAgainLoadsThemOnceOnline() throws Exception {
        // The static list may still hold comments from an earlier screen; it is cleared so that
        // the later wait for two cannot pass on stale data.
        DataFetchFromJson.getComments().clear();
        device.network(false, 0);
        // CommentActivity is started directly with an int postId extra, skipping the detail
        // screen.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("postId", 101)).setup().get();
        assertEquals("No Internet!!!", text(comments));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.tryAgain).getVisibility());

        device.network(true, ConnectivityManager.TYPE_WIFI);
        // Try Again repeats the fetch now that the fake network is back on Wi-Fi.
        comments.findViewById(R.id.tryAgain).performClick();
        device.waitFor(() -> DataFetchFromJson.getComments().size() == 2);
        device.idleFor(5);
        assertEquals(2, ((RecyclerView) comments.findViewById(R.id.commentRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void anAnswerSlowerThanTheFirstLookIsListedWhenItArrives() throws Exception {
        // Delays the fake server's answer by 1000 ms, so the screen's first look at the comments
        // finds none yet.
        device.news.delayMillis = 1000;
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("postId", 101)).setup().get();
        // The first idle runs the screen's early check while the answer is still delayed; the wait
        // and the second idle then let the late answer reach the list.
        device.idleFor(5);
        device.waitFor(() -> DataFetchFromJson.getComments().size() == 2);
        device.idleFor(1);
        assertEquals(2, ((RecyclerView) comments.findViewById(R.id.commentRecyclerView)).getAdapter().getItemCount());
    }

    private SendCommentActivity writeComment(CommentActivity comments, String name, String email, String content) {
        comments.findViewById(R.id.postComment).performClick();
        // The started intent is read from the application's shadow, where this click's start is
        // recorded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
        // The form's title reads "Post Comment".
        assertEquals("Post Comment", send.getTitle().toString());
        ((EditText) send.findViewById(R.id.etName)).setText(name);
        ((EditText) send.findViewById(R.id.etEmail)).setText(email);
        ((EditText) send.findViewById(R.id.etComment)).setText(content);
        send.findViewById(R.id.btnSendComment).performClick();
        return send;
    }

    @Test
    public void aPostedCommentIsStoredAndListedWhenOpenedAgain() throws Exception {
        // The name contains "&" and the comment contains "," and "?", so these characters must
        // survive being sent and listed again.
        SendCommentActivity send = writeComment(openComments(101, 2), "Anu & Co", "anu@example.org", "Fix it, please?");
        // The form finishes only after the server accepts the comment.
        device.waitFor(send::isFinishing);
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        // Reopening the comments now expects three, and the new comment is the third row.
        RecyclerView list = openComments(101, 3).findViewById(R.id.commentRecyclerView);
        assertEquals("Anu & Co", ((TextView) list.getChildAt(2).findViewById(R.id.tvCommentName)).getText().toString());
        assertEquals("Fix it, please?", ((TextView) list.getChildAt(2).findViewById(R.id.tvCommentContent)).getText().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedAndTheServersErrorIsShown() throws Exception {
        // Post 404 has no comments, and the server refuses comments for it.
        CommentActivity comments = openComments(404, 0);
        SendCommentActivity send = writeComment(comments, "Anu", "", "Hello");
        // An empty email is refused locally with a toast, and the form stays open.
        assertEquals("Please fill in name, email and comment", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        ((EditText) send.findViewById(R.id.etEmail)).setText("anu@example.org");
        send.findViewById(R.id.btnSendComment).performClick();
        // After the missing field is filled, the send reaches the server, whose error text is
        // shown as a toast; the form still does not finish.
        device.waitFor(() -> "Post not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }
}
