/*
 * Shows the stored categories as swipeable tab pages and keeps them in step with new posts.
 * onCreate builds the pager from the category count and ties the tabs to it, then listens for the
 * local "newPostMessage" broadcast, on which the pager gets a fresh adapter; onDestroy stops
 * listening. The toolbar's search box hands a submitted query to SearchActivity, and the bookmarks
 * item opens BookmarkedMessages.
 */
package com.valbetia.androidjunglee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valbetia.androidjunglee.adapters.TabsPagerAdapter;
import com.valbetia.androidjunglee.database.wordpressDBUtil.CategoryTableUtitlity;

/**
 * Main screen: one tab per stored category, each page listing that category's stored posts.
 */
public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Rebuilds the pages when new posts are stored, so their rows show.
     */
    private final BroadcastReceiver newPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting a new adapter sends the pager back to its first page, so the open page is
            // noted here and restored after the rebuild.
            int current = viewPager.getCurrentItem();
            setPagerAdapter();
            viewPager.setCurrentItem(current);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.headerstyle);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The adapter must be set before setupWithViewPager so the tabs are created from its
        // pages.
        setPagerAdapter();
        tabLayout.setupWithViewPager(viewPager);
        // Registered only after viewPager is assigned, so onReceive never meets a null pager; it
        // must be undone in onDestroy or the receiver keeps firing for a destroyed screen.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(newPostReceiver, new IntentFilter("newPostMessage"));
    }

    private void setPagerAdapter() {
        // Each call builds a fresh adapter whose page count is read from the category table at
        // that moment, so categories added since the last build show up.
        viewPager.setAdapter(new TabsPagerAdapter(this, CategoryTableUtitlity.getNumberOfCategories(this)));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(newPostReceiver);
        super.onDestroy();
    }

    /**
     * The screen orientation: 1 portrait, 2 landscape.
     */
    public static int getConfig() {
        // Static, so it can be called without an activity; it reads the system-wide resources, not
        // this activity's.
        return Resources.getSystem().getConfiguration().orientation;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search item's action view must be the support SearchView, or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("term", query);
                startActivity(intent);
                // True marks the submit as handled, so the view does nothing more with it.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves text changes to the view's default handling; only a submitted query
                // starts a search.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bookmarks) {
            startActivity(new Intent(this, BookmarkedMessages.class));
            return true;
        }
        // Every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
