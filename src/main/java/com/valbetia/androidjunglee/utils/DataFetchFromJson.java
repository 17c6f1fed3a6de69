/*
 * Issues the app's requests to the site's JSON API and turns each answer into app state. Post
 * lists are parsed by readPost and saved through WordPressTableUtility, skipping any post already
 * stored under the same category, after which a "newPostMessage" broadcast tells screens to
 * reload. Comments and search results go into two static lists that getComments and getPost hand
 * out directly, so readers see each later refill; search ends with a "searchResult" broadcast,
 * while comment readers check isCommentRequestPending. Failed requests are only logged.
 */
package com.valbetia.androidjunglee.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valbetia.androidjunglee.AppController;
import com.valbetia.androidjunglee.Constants;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Requests to the site's JSON API. Posts are written to WORDPRESS_POSTS_TABLE; comments and search
 * results are kept in static lists that the screens read.
 */
public class DataFetchFromJson {

    private static final String TAG = "DataFetchFromJson";

    /**
     * Shared by every caller and never replaced, only cleared and refilled, so a reference taken
     * once stays current.
     */
    private static final ArrayList<CommentDetail> comments = new ArrayList<>();
    private static final ArrayList<PostDetail> posts = new ArrayList<>();
    private static boolean commentRequestPending;

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList<CommentDetail> getComments() {
        return comments;
    }

    public static ArrayList<PostDetail> getPost() {
        return posts;
    }

    public static void getRecentPostCategoriesWiseRequest(Context c, int catId) {
        // For catId 7 the URL ends with "&id=7&count=" plus the per-category count; the posts are
        // stored under catId.
        getPostsRequest(c, Constants.GET_RECENT_POST_CATEGORYWISE_URL + "&id=" + catId
                + "&count=" + Constants.countPostFetchForEachCategory, catId);
    }

    public static void getRecentPostRequest(Context c, int catId) {
        // catId only labels the stored rows here; the URL does not use it.
        getPostsRequest(c, Constants.GET_RECENT_POST_URL + "?count=" + Constants.countPostFetchForEachCategory, catId);
    }

    /**
     * Stores each post of the answer under catId unless it is stored there already, then marks the
     * data as fetched. "newPostMessage" is sent only when a new row was stored.
     */
    private static void getPostsRequest(final Context c, String url, final int catId) {
        final Context context = c.getApplicationContext();
        AppController.getInstance().addToReqQueue(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean stored = false;
                // An answer without a "posts" array stores nothing but still sets the fetched flag
                // below.
                JSONArray array = response.optJSONArray("posts");
                for (int i = 0; array != null && i < array.length(); i++) {
                    try {
                        PostDetail post = readPost(array.getJSONObject(i), catId);
                        // A post counts as stored when a row with its id exists under this catId,
                        // so the same post can be stored once per category. The cursor is closed
                        // right away because only its count is used.
                        Cursor cursor = WordPressTableUtility.getMessageValues(context, post.getMsgId(), catId);
                        boolean exists = cursor.getCount() > 0;
                        cursor.close();
                        // stored becomes true once any insert reports success, and stays so for
                        // the rest of the loop.
                        if (!exists)
                            stored |= WordPressTableUtility.insertArticle(context, post.getAuthor_name(), post.getDate(),
                                    post.getTitle(), post.getImage_url(), post.getUrl(), post.getContent(), "N",
                                    catId, post.getMsgId(), post.getImg_pid());
                    } catch (JSONException e) {
                        // A malformed post is skipped and the loop goes on with the next one.
                        Log.e(TAG, "post not read " + e);
                    }
                }
                // Set after every successful answer, whether or not anything new was stored.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("getJsonDataFromUrl", true).apply();
                // Only new rows trigger the broadcast, so an answer of already stored posts does
                // not make MainActivity rebuild its pages.
                if (stored)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("newPostMessage"));
            }
        }, errorListener));
    }

    /**
     * True from getCommentRequest until its answer or error has arrived.
     */
    public static boolean isCommentRequestPending() {
        return commentRequestPending;
    }

    /**
     * Fills the list getComments returns with the post's comments.
     */
    public static void getCommentRequest(int postId) {
        // Cleared at once so a screen reading the list while waiting sees no comments of an
        // earlier post.
        comments.clear();
        commentRequestPending = true;
        AppController.getInstance().addToReqQueue(new JsonObjectRequest(Constants.GET_COMMENT_POSTWISE_URL + postId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        commentRequestPending = false;
                        // Cleared again because overlapping requests would otherwise both append;
                        // the last answer to arrive wins.
                        comments.clear();
                        JSONObject post = response.optJSONObject("post");
                        // A missing "post" object or "comments" array leaves the list empty.
                        JSONArray array = post == null ? null : post.optJSONArray("comments");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject comment = array.optJSONObject(i);
                            comments.add(new CommentDetail(comment.optString("name"), comment.optString("date"),
                                    comment.optString("content")));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared on failure too, so a waiting screen stops treating the list as
                        // loading.
                        commentRequestPending = false;
                        errorListener.onErrorResponse(error);
                    }
                }));
    }

    /**
     * Fills the list getPost returns with the posts matching the term, then sends "searchResult".
     */
    public static void getSearchRequest(Context c, String term) {
        final Context context = c.getApplicationContext();
        String url;
        try {
            // The term is percent-encoded and appended, so GET_SEARCH_URL must end where the value
            // goes; "a b" becomes "a+b".
            url = Constants.GET_SEARCH_URL + URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java runtime, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        AppController.getInstance().addToReqQueue(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The previous search's results are dropped only when the new answer arrives, not
                // when the request starts.
                posts.clear();
                JSONArray array = response.optJSONArray("posts");
                for (int i = 0; array != null && i < array.length(); i++) {
                    try {
                        JSONObject post = array.getJSONObject(i);
                        JSONArray categories = post.optJSONArray("categories");
                        // The post's category is its first category's id, or 0 when it lists none.
                        int catId = categories != null && categories.length() > 0
                                ? categories.getJSONObject(0).optInt("id") : 0;
                        posts.add(readPost(post, catId));
                    } catch (JSONException e) {
                        Log.e(TAG, "post not read " + e);
                    }
                }
                // Sent even for an empty result, so the search screen can show its no-result
                // message; a failed request sends nothing.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("searchResult"));
            }
        }, errorListener));
    }

    /**
     * Picks the image URL in order: thumbnail_images.full.url, then "thumbnail", else null. The
     * attachment id is the first attachment's, or 0. A missing "id" throws, so callers skip that
     * post; missing text fields become empty strings and a missing author object gives a null
     * name.
     */
    private static PostDetail readPost(JSONObject post, int catId) throws JSONException {
        String imageUrl = null;
        JSONObject images = post.optJSONObject("thumbnail_images");
        if (images != null && images.optJSONObject("full") != null)
            imageUrl = images.getJSONObject("full").optString("url", null);
        if (imageUrl == null)
            imageUrl = post.optString("thumbnail", null);
        JSONArray attachments = post.optJSONArray("attachments");
        int imgPid = attachments != null && attachments.length() > 0 ? attachments.getJSONObject(0).optInt("id") : 0;
        JSONObject author = post.optJSONObject("author");
        return new PostDetail(catId, post.getInt("id"), post.optString("title"), post.optString("date"), imageUrl,
                post.optString("url"), author == null ? null : author.optString("name"), post.optString("content"), imgPid);
    }

    /**
     * Shared by the requests above; it only logs.
     */
    private static final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "request failed " + error);
        }
    };
}
