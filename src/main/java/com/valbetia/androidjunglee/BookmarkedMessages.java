/*
 * Lists the articles the user has bookmarked and opens one in DetailActivity when it is tapped.
 * onCreate only sets up the toolbar, whose back arrow acts like the system back key, and the
 * status bar colour. onResume does the data work each time the screen comes back: it closes the
 * previous cursor, queries the bookmarked rows again and hands the new cursor to a fresh adapter.
 * A tap copies the chosen row's columns into intent extras for the detail screen.
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valbetia.androidjunglee.adapters.BookmarkMessageAdapter;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;

public class BookmarkedMessages extends AppCompatActivity {
    // Debug tag
    private static final String TAG = "BookmarkedMessages";

    // define xml view item
    RecyclerView recyclerView;
    Toolbar topToolBar;
    /**
     * Kept across resumes so that the cursor from the last resume can be closed before a new one
     * replaces it.
     */
    Cursor cursorGetBookmarkedMessages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmark_msgs_view);
        topToolBar = (Toolbar)findViewById(R.id.bookmarkToolbar);

        setSupportActionBar(topToolBar);
        setTitle(getResources().getString(R.string.option_menu_bookmarked_msg));
        topToolBar.setTitleTextAppearance(this, R.style.headerstyle);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);


        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onBackPressed();
                                                    }
                                                }
        );

        // From API 21 the status bar gets its own colour. setStatusBarColor takes effect only when
        // system bar backgrounds are drawn and translucent status is cleared, which the calls
        // before it arrange. The navigation bar is made translucent.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)    {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is built here rather than in onCreate, so each return to this screen rereads
        // the bookmarks from the database.
        recyclerView = (RecyclerView)findViewById(R.id.bookmarkRecyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Closes the cursor from the previous resume before the field is replaced; on the first
        // resume the field is still null, so nothing is closed.
        if (cursorGetBookmarkedMessages != null)
            cursorGetBookmarkedMessages.close();
        cursorGetBookmarkedMessages = WordPressTableUtility.getBookmarkedArticles(getApplicationContext());
        BookmarkMessageAdapter adapter = new BookmarkMessageAdapter(getApplicationContext(),cursorGetBookmarkedMessages);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BookmarkMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, Cursor cursor) {
                Log.d(TAG,"on item ckick bookmark");
                // Moves the listener's cursor to the clicked row before any column is read.
                cursor.moveToFirst();
                cursor.moveToPosition(position);
                Intent intent = new Intent(getApplicationContext(),DetailActivity.class);
                // Columns are looked up by name, so these names must match those returned by the
                // query in WordPressTableUtility. Each value is passed as a string, the bookmark
                // flag included.
                intent.putExtra("title",cursor.getString(cursor.getColumnIndex("TITLE")));
                intent.putExtra("datetime",cursor.getString(cursor.getColumnIndex("POSTED_DATE")));
                intent.putExtra("imgURL",cursor.getString(cursor.getColumnIndex("IMG_URL")));
                intent.putExtra("postURL",cursor.getString(cursor.getColumnIndex("POST_URL")));
                intent.putExtra("author",cursor.getString(cursor.getColumnIndex("AUTHOR")));
                intent.putExtra("bookmarkValue",cursor.getString(cursor.getColumnIndex("BOOKMARK_IND")));
                intent.putExtra("description",cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                intent.putExtra("img_pid",cursor.getString(cursor.getColumnIndex("IMG_PID")));
                intent.putExtra("catId",cursor.getString(cursor.getColumnIndex("CATEGORY_ID")));
                intent.putExtra("msgId",cursor.getString(cursor.getColumnIndex("MSG_ID")));
                intent.putExtra("Class","Main");
                startActivity(intent);
            }
        });

    }
}
