/*
 * Collects a name, email and comment for one post and submits them to the site. onCreate takes the
 * title and "postId" from the launching intent and wires the send button, which checks that all
 * three fields are filled before sendComment builds the request. The answer's "status" decides
 * whether the screen closes with a confirmation or stays open showing the site's error.
 */
package com.valbetia.androidjunglee;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a comment on the post of the "postId" extra and shows the site's answer.
 */
public class SendCommentActivity extends AppCompatActivity {

    private static final String TAG = "SendCommentActivity";

    EditText etName, etEmail, etComment;
    Button btnSend;
    int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("title"));
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A missing extra gives -1, which sendComment sends unchanged as post_id.
        postId = getIntent().getIntExtra("postId", -1);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etComment = (EditText) findViewById(R.id.etComment);
        btnSend = (Button) findViewById(R.id.btnSendComment);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String content = etComment.getText().toString().trim();
                // Fields are trimmed first, so input of only spaces counts as empty and nothing is
                // sent.
                if (name.isEmpty() || email.isEmpty() || content.isEmpty()) {
                    Toast.makeText(SendCommentActivity.this, "Please fill in name, email and comment", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(name, email, content);
                }
            }
        });
    }

    void sendComment(String name, String email, String content) {
        String url;
        try {
            // Parameters travel in the query string with an empty body, so POST_COMMENT_URL must
            // already end where "post_id=" can follow. Each value is percent-encoded; for example
            // a name "Ann Lee" becomes "Ann+Lee" and an '&' in a comment becomes %26, so it cannot
            // start a new parameter.
            url = Constants.POST_COMMENT_URL + "post_id=" + postId
                    + "&name=" + URLEncoder.encode(name, "UTF-8")
                    + "&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&content=" + URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        AppController.getInstance().addToReqQueue(new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status = response.optString("status");
                        // "ok" and "pending" both close the screen, with a toast telling which;
                        // any other status keeps it open with the typed text intact.
                        if ("ok".equals(status) || "pending".equals(status)) {
                            Toast.makeText(getApplicationContext(), "ok".equals(status) ? "Comment posted"
                                    : "Comment awaiting moderation", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Shows the answer's "error" text, or the status itself when there is
                            // none, which is an empty string when the status is missing too.
                            Toast.makeText(getApplicationContext(), response.optString("error", status), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures keep the screen open with its fields filled, so
                        // the user can send again.
                        Toast.makeText(getApplicationContext(), "Comment not sent", Toast.LENGTH_SHORT).show();
                    }
                }), TAG);
    }
}
