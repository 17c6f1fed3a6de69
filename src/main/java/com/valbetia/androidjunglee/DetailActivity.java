/*
 * Shows one article screen: onCreate fills the article fields from one of three sources chosen by
 * the "Class" intent extra, then renders the title, an author and date line, the HTML body in a
 * WebView and a header image taken from a local file or the network. Scroll callbacks fade the
 * toolbar in and shift the header image as the page scrolls. The options menu shares the post URL
 * or toggles a "Y"/"N" bookmark flag in a local table, inserting the article first if it has no
 * row there. The bookmarkValue field links these steps: onCreate sets it, onCreateOptionsMenu
 * reads it for the icon and bookmark clicks update it.
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.androidjunglee.utils.DataFetchFromJson;
import com.valbetia.androidjunglee.utils.Utility;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the scroll callbacks so that mScrollView, once registered in onCreate, reports each
 * scroll offset to onScrollChanged.
 */
public class DetailActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {
    private static final String TAG = "DetailActivity" ;
    private ImageView mImageView;
    private View mToolbarView;
    private Toolbar mToolbar;
    private Menu menu;
    MenuItem bookmark;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Pixel height read from a dimension resource; it is the scroll distance at which the toolbar
     * becomes fully opaque and the title appears.
     */
    private int mParallaxImageHeight;
    private ObservableScrollView mScrollView;
    TextView tvDetailTitle;
    TextView tvDetailAuthorAndDate;
    WebView wvDetailDescription;
    String FromClass;
    int catId;
    int msgId;
    String title;
    String datetime;
    String imgURL;
    String postURL;
    String author;
    /**
     * Bookmark flag held as the string "Y" or "N"; it starts as "N" and stays that way if no
     * branch in onCreate overwrites it.
     */
    String bookmarkValue = "N";
    String description;
    int img_pid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * For fresco initialization
         */
        Fresco.initialize(getBaseContext());
        setContentView(R.layout.activity_detail);

        /**
         * Typeface
         */
        Typeface Roboto_Light=Typeface.createFromAsset(getApplicationContext().getAssets(),"Roboto-Light.ttf");
        Typeface Roboto_Medium=Typeface.createFromAsset(getApplicationContext().getAssets(),"Roboto-Medium.ttf");


        /**
         * For condition check
         */
        FromClass = getIntent().getStringExtra("Class");
        Log.d(TAG,"FromClass="+FromClass);

        /**
         * Find View by ID
         */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The view is a SimpleDraweeView kept in an ImageView field, so the setImageURI calls
        // below dispatch to the drawee view's own implementation.
        mImageView = (SimpleDraweeView) findViewById(R.id.ivDetailImage);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        // Same view as mToolbar, kept as a plain View so the scroll handler can change only its
        // background color.
        mToolbarView = findViewById(R.id.toolbar);

        /**
         * Scroll Animation Effect
         */
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.ToolBarBackground)));
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);

        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        tvDetailAuthorAndDate = (TextView) findViewById(R.id.tvDetailAuthorAndDate);
        wvDetailDescription = (WebView) findViewById(R.id.tvDetailDescription);

        // Search branch: reads every field from the post at the given position in the list held by
        // DataFetchFromJson. The bookmark flag is looked up in the local table by msgId and falls
        // back to "N" when the count is 0.
        if("Search".equals(FromClass)){
            int position = getIntent().getIntExtra("Position", -1);
            catId = DataFetchFromJson.getPost().get(position).getCat_id();
            msgId = DataFetchFromJson.getPost().get(position).getMsgId();
            title = DataFetchFromJson.getPost().get(position).getTitle();
            datetime = DataFetchFromJson.getPost().get(position).getDate();
            imgURL = DataFetchFromJson.getPost().get(position).getImage_url();
            postURL = DataFetchFromJson.getPost().get(position).getUrl();
            author = DataFetchFromJson.getPost().get(position).getAuthor_name();
            description = DataFetchFromJson.getPost().get(position).getContent();
            img_pid = DataFetchFromJson.getPost().get(position).getImg_pid();
            if(WordPressTableUtility.getTitleCountBookMark(getApplicationContext(),msgId)>0 ) {
                bookmarkValue = WordPressTableUtility.getBookMarkInd(getApplicationContext(),msgId);
            }
            else
                bookmarkValue="N";
        }

        // Main branch: the ids and img_pid arrive as string extras and are parsed to int; the
        // other fields, including the bookmark flag, are used as passed.
        if("Main".equals(FromClass)) {
            catId = Integer.parseInt(getIntent().getStringExtra("catId"));
            msgId = Integer.parseInt(getIntent().getStringExtra("msgId"));
            title = getIntent().getStringExtra("title");
            datetime = getIntent().getStringExtra("datetime");
            imgURL = getIntent().getStringExtra("imgURL");
            postURL = getIntent().getStringExtra("postURL");
            author = getIntent().getStringExtra("author");
            bookmarkValue = getIntent().getStringExtra("bookmarkValue");
            description = getIntent().getStringExtra("description");
            img_pid = Integer.parseInt(getIntent().getStringExtra("img_pid"));
        }

        // Notification branch: only the two ids arrive as int extras, and the remaining fields are
        // read from the local table row for that message and category. With an empty cursor the
        // fields keep their defaults; the cursor is closed whenever it is non-null.
        if("Notification".equals(FromClass)) {
            catId = getIntent().getIntExtra("catId",-1);
            msgId = getIntent().getIntExtra("msgId",-1);
            Cursor cursor =WordPressTableUtility.getMessageValues(getApplicationContext(),msgId,catId);
            if(cursor!=null && cursor.getCount()>0) {
                title = cursor.getString(cursor.getColumnIndex("TITLE"));
                datetime = cursor.getString(cursor.getColumnIndex("POSTED_DATE"));
                imgURL = cursor.getString(cursor.getColumnIndex("IMG_URL"));
                postURL = cursor.getString(cursor.getColumnIndex("POST_URL"));
                author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
                bookmarkValue = cursor.getString(cursor.getColumnIndex("BOOKMARK_IND"));
                description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                img_pid = cursor.getInt(cursor.getColumnIndex("IMG_PID"));
            }
            if (cursor != null)
                cursor.close();
        }

        //disable actionbar title
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        // The back arrow goes through onBackPressed, so the Notification case also returns to
        // MainActivity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /**
         * comment section
         */
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent commentIntent=new Intent(DetailActivity.this,CommentActivity.class);
                commentIntent.putExtra("postId",msgId);
                commentIntent.putExtra("postURL",postURL);
                boolean networkConnected = Utility.isConnectingToInternet(getApplicationContext());
                if(networkConnected) {
                    startActivity(commentIntent);
                }
                else
                    Utility.NonetworkToastMessage(getApplicationContext());

            }
        });



        /**
         * Time calculation
         */
        Date date = null;
        // Parses datetime with this pattern; a parse failure is caught and logged, which leaves
        // date null for Utility.setDateString below.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = originalFormat.parse(datetime) ;
            Log.d("date = "," "+date) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hair_space=getResources().getString(R.string.hair_space);


        tvDetailTitle.setTypeface(Roboto_Medium,Typeface.NORMAL);
        if(title!=null)
            tvDetailTitle.setText(Html.fromHtml(title));
        tvDetailAuthorAndDate.setTypeface(Roboto_Light,Typeface.NORMAL);

        if(author!=null)
            tvDetailAuthorAndDate.setText(author+"  |  "+Utility.setDateString(date)+hair_space);

        WebSettings websetting=wvDetailDescription.getSettings();
        websetting.setDefaultTextEncodingName("utf-8");
        String userAgent="Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        // JavaScript is enabled for the article HTML, and a fixed mobile user agent string is set
        // below.
        websetting.setJavaScriptEnabled(true);

        websetting.setLoadWithOverviewMode(true);
        /**
         * Use a mobile user agent
         */
        websetting.setUserAgentString(userAgent);

        if(description!=null) {
            // The body is wrapped in the html_header and html_footer string resources to make a
            // full document, which is loaded with no base URL and UTF-8 encoding.
            description=getResources().getString(R.string.html_header)+description+getResources().getString(R.string.html_footer);
            wvDetailDescription.loadDataWithBaseURL(null, description, "text/html; charset=UTF-8", "UTF-8", null);
        }

        if(imgURL!=null) {
            // Only URLs longer than five characters are used; shorter ones set no image and no
            // placeholder.
            if(imgURL.length()>5) {
                // cached image file name is derived from the image URL
                String ImgName = "img" + imgURL.replace('/', 'a');
                Log.d(TAG,"ImgName"+ImgName);
                if (Utility.isfileExist(getApplicationContext(), ImgName)) {
                    try {
                        // The file is read from the app's internal files directory; if this second
                        // exists check fails, a grey placeholder is shown instead.
                        File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + ImgName);
                        if (file.exists()) {
                            Log.d(TAG, "File_path" + file.getAbsolutePath());
                            Uri imageUri = Uri.fromFile(file);
                            mImageView.setImageURI(imageUri);
                        }
                        else
                            mImageView.setBackgroundColor(getResources().getColor(R.color.Grey300)); // placeholder color
                    }catch (Exception e) {
                        Log.e(TAG,"error occurred while checking the file");
                    }
                    Log.d(TAG, "fetching from storage fileExist");
                } else {
                    // Without a cached file, the image is loaded from the network only on a fast
                    // connection, and the Uri and URL are then passed to Utility.callFresco; on a
                    // slow connection no image is set.
                    boolean networkConnected = Utility.isFastInternet(getApplicationContext());
                    if (networkConnected) {
                        Uri imageUri = Uri.parse(imgURL);
                        mImageView.setImageURI(imageUri);
                        Utility.callFresco(imageUri, getApplicationContext(), imgURL);
                        Log.d(TAG, "Saving_file_from CommunityJsonAdapter");
                    }
                }
            }
        }
        else
            mImageView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.Grey300)); // placeholder color

    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes this screen; every other source uses the default back behavior.
        if("Notification".equals(FromClass)){
            Intent mainIntent= new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
        else
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored in a field, and the bookmark item is kept so its icon can match the
        // current flag; a flag other than "Y" or "N" leaves the icon from the menu resource.
        this.menu=menu;
        getMenuInflater().inflate(R.menu.menu_detail_activity, menu);

        //load previous saved state for this article
        bookmark = menu.findItem(R.id.bookmark);

        Log.d(TAG,"bookmark"+bookmarkValue);
        if(bookmarkValue.equals("Y"))
        {
            bookmark.setIcon(R.drawable.menu_bookmark_fill_white);
        }
        if(bookmarkValue.equals("N"))
        {
            bookmark.setIcon(R.drawable.menu_bookmark_white);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case R.id.menu_item_share:
                // Shares plain text made of the post URL and an app-name signature through a
                // chooser, with FLAG_ACTIVITY_NEW_TASK set on the chooser intent.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n"+postURL+"\n\n"+ "-via "+getResources().getString(R.string.app_name)+" app");
                Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sharingfinalintent);
                break;
            case R.id.bookmark:
                // When the flag is "Y", this tap clears it: an existing row is updated to "N" and
                // the returned value becomes the new flag. Otherwise the whole article is inserted
                // with "N" and a local "newPostMessage" broadcast is sent; if the insert returns
                // false, nothing changes.
                if(bookmarkValue.equals("Y")){
                    if((WordPressTableUtility.getTitleCountBookMark(getApplicationContext(),msgId))>0 )
                    {
                        bookmarkValue = WordPressTableUtility.Update_Bookmark_Ind(getApplicationContext(), "N", msgId, catId);
                        item.setIcon(R.drawable.menu_bookmark_white);
                        Log.d(TAG,"value present in database N ");
                    }
                    else
                    {
                        if(WordPressTableUtility.insertArticle(getApplicationContext(),author, datetime, title, imgURL, postURL, description, "N", catId, msgId, img_pid))
                        {
                            bookmarkValue = "N";
                            item.setIcon(R.drawable.menu_bookmark_white);
                            final Intent newPostMessageIntent = new Intent("newPostMessage");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newPostMessageIntent);

                            Log.d(TAG,"value not present in database N");
                        }
                    }
                    break;
                }
                else{
                    // Mirror of the branch above: an existing row is updated to "Y", or the
                    // article is inserted with "Y" and the broadcast is sent.
                    if((WordPressTableUtility.getTitleCountBookMark(getApplicationContext(),msgId))>0 )
                    {
                        bookmarkValue = WordPressTableUtility.Update_Bookmark_Ind(getApplicationContext(), "Y", msgId, catId);
                        item.setIcon(R.drawable.menu_bookmark_fill_white);
                        Log.d(TAG,"value present in database Y");
                    }
                    else
                    {
                        if(WordPressTableUtility.insertArticle(getApplicationContext(),author, datetime, title, imgURL, postURL, description, "Y", catId, msgId, img_pid))
                        {
                            bookmarkValue = "Y";
                            item.setIcon(R.drawable.menu_bookmark_fill_white);
                            final Intent newPostMessageIntent = new Intent("newPostMessage");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newPostMessageIntent);
                            Log.d(TAG,"value not present in database Y");
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Each item falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.ToolBarBackground);
        // Alpha is the scroll offset as a share of the image height, capped at 1. With a height of
        // 300 px and scrollY 150 it is 0.5, and from 300 on the toolbar is opaque.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The image moves down by half the scroll offset, using integer division (151 gives 75),
        // so it scrolls slower than the content.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
        // The title appears in white only after the image has scrolled fully past and a title
        // exists; in every other case it is cleared.
        if (scrollY >= mParallaxImageHeight && title != null)
        {
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.setTitle(Html.fromHtml(title));
        }
        else
            mToolbar.setTitle("");

    }
    /**
     * Required by the callback interface; no action on touch down.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by the callback interface; no action when a touch ends.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the restored scroll offset so that the toolbar alpha, image offset and title
        // match the restored position.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }
}
