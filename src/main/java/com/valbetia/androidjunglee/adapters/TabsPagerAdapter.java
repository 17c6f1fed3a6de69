/*
 * Builds the pages of a tabbed pager, each a vertical RecyclerView listing the stored posts of the
 * category found at that tab's position. When a category has no stored posts and the device is
 * online, instantiateItem first asks DataFetchFromJson for them and then queries the local tables.
 * A tap on a row opens DetailActivity with that row's columns as extras. getPageTitle pads
 * category names with spaces based on the screen width and orientation. The view, list and
 * progress fields are overwritten by each page built, so they point at the latest page, which is
 * also the page that loadDataSetObserver scrolls.
 */
package com.valbetia.androidjunglee.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valbetia.androidjunglee.DetailActivity;
import com.valbetia.androidjunglee.MainActivity;
import com.valbetia.androidjunglee.R;
import com.valbetia.androidjunglee.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.androidjunglee.utils.DataFetchFromJson;
import com.valbetia.androidjunglee.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TabsPagerAdapter extends PagerAdapter {

    Activity activity;
    View view;
    /**
     * Fixed at construction and returned by getCount, so it sets how many pages and titles the
     * pager asks for.
     */
    int noOfTabs;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
    private static final String TAG = "TabsPagerAdapter";
    /**
     * Incremented on each onChanged callback and used only in the log line.
     */
    private int DataSetObserverCount=0;
    private int noOfRecordsInView= 25;
    private boolean loading = true;

    /**
     * categoryId is a shared field that each instantiateItem call overwrites with the category of
     * the page being built.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, categoryId;

    public TabsPagerAdapter(Activity activity, int noOfTabs) {

        this.activity=activity;
        this.noOfTabs= noOfTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below and then returned as the page key that isViewFromObject compares against.
        view = activity.getLayoutInflater().inflate(R.layout.fragment_pager_view, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.pagerRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.contentProgressBar);
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        Cursor cursor = null;
        // The tab position is mapped to a category id through the category table, and -1 marks
        // that no category was found; in that case cursor stays null.
        Cursor cursorGetCatId = CategoryTableUtitlity.getCategoryValues(activity,position);
        categoryId = CategoryTableUtitlity.getCategoryId(cursorGetCatId);
        if(categoryId!= -1)
        {
            // Network requests are made only when this category has no stored articles and a
            // connection is available, so a page that already has data is built from the database
            // alone.
            int count = WordPressTableUtility.getNumberOfArticlesCatWise(activity, categoryId);
            /* If no data in the database, fetch it when an internet connection is available*/
            if(count <= 0 && Utility.isConnectingToInternet(activity)){
                // Id 0 is the 'All Posts' row seeded by DBHelper, so it uses the general
                // recent-post request instead of the per-category one.
                if(categoryId!= 0)
                    DataFetchFromJson.getRecentPostCategoriesWiseRequest(activity,categoryId);
                else
                    DataFetchFromJson.getRecentPostRequest(activity,categoryId);
            }

                // The same split applies to the query: category 0 reads posts from all categories,
                // while any other id reads only its own.
                if (categoryId != 0)
                    cursor = WordPressTableUtility.getArticles(activity, categoryId);
                else
                    cursor = WordPressTableUtility.getArticlesForAllPosts(activity);
        }

            // With no rows, the list is hidden and the adapter is never attached, so the page
            // shows nothing until it is built again.
            PagerViewCursorAdapter adapter = new PagerViewCursorAdapter(activity,cursor);
            if (adapter.getItemCount() <= 0) {
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(adapter);

            }
            adapter.setOnItemClickListener(new PagerViewCursorAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(View view, int position, Cursor cursor) {

                    // Moves the cursor passed to the listener onto the clicked row before its
                    // columns are read by name.
                    cursor.moveToFirst();
                    cursor.moveToPosition(position);
                    //Launch detail page activity on user click
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("title", cursor.getString(cursor.getColumnIndex("TITLE")));
                    intent.putExtra("datetime", cursor.getString(cursor.getColumnIndex("POSTED_DATE")));
                    intent.putExtra("imgURL", cursor.getString(cursor.getColumnIndex("IMG_URL")));
                    intent.putExtra("postURL", cursor.getString(cursor.getColumnIndex("POST_URL")));
                    intent.putExtra("author", cursor.getString(cursor.getColumnIndex("AUTHOR")));
                    intent.putExtra("bookmarkValue", cursor.getString(cursor.getColumnIndex("BOOKMARK_IND")));
                    intent.putExtra("description", cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                    intent.putExtra("img_pid", cursor.getString(cursor.getColumnIndex("IMG_PID")));
                    intent.putExtra("catId", cursor.getString(cursor.getColumnIndex("CATEGORY_ID")));
                    intent.putExtra("msgId", cursor.getString(cursor.getColumnIndex("MSG_ID")));
                    intent.putExtra("Class", "Main");
                    activity.startActivity(intent);
                }
            });

            adapter.notifyDataSetChanged();

            Log.d(TAG, "data displayed from database");
            container.addView(view);

        return view;
    }


    /*Adds DataSetObserver to update list*/
    void loadDataSetObserver(PagerViewCursorAdapter adapter, final int noOfRecordsinView){

        // Registers an observer on this pager adapter, so each notifyDataSetChanged on the pager
        // fires onChanged; every call to this method adds one more observer.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {

                DataSetObserverCount=DataSetObserverCount+1;
                // Posting defers the scroll to the RecyclerView's message queue so it runs after
                // the pending layout, and it targets mRecyclerView, which is the most recently
                // built page.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.clearFocus();
                        Log.d(TAG, "checkfornewmessage"+DataSetObserverCount);
                        mRecyclerView.getLayoutManager().scrollToPosition(noOfRecordsinView);


                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return noOfTabs;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, the object instantiateItem returned.
        return object == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        int noOfSpace= 0,space = 0,noOfWord = 0;
        // Converts the screen width to dp; for example, 1080 px at density 3.0 gives 360, and the
        // division below turns this into a budget of 36 characters.
        noOfWord = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / Resources.getSystem().getDisplayMetrics().density);
        noOfWord = noOfWord/10;
        String categoryName=null;
        if(noOfTabs > 1)
        {
            // Splits the character budget evenly across tabs; for example, 36 with 6 tabs gives 6
            // per title. With one tab this block is skipped and the title returned is null.
            space = noOfWord/noOfTabs;
        categoryName =  CategoryTableUtitlity.getCategoryValuesName(activity,position);
            if (categoryName == null)
                categoryName = "Default";
            // Padding is added only to names shorter than space. For example, "News" (4 chars)
            // with space 6 gets 6 pad in portrait (6-4+4) or 12 in landscape (6-4+10). Any
            // other orientation leaves noOfSpace at 0.
            if (categoryName.length() < space && CategoryTableUtitlity.getLengthOfCategoryNames(activity) < noOfWord) {
                if (MainActivity.getConfig() == Configuration.ORIENTATION_PORTRAIT)
                    noOfSpace = space - categoryName.length() + 4;
                else if(MainActivity.getConfig() == Configuration.ORIENTATION_LANDSCAPE)
                    noOfSpace = (space - categoryName.length()) + 10;

                categoryName = Utility.setSpace(categoryName, noOfSpace);
            }
        }
        Log.d(TAG, "categoryName"+categoryName);
        return categoryName;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the root view that instantiateItem added for this page.
            container.removeView((View) object);
    }
}
