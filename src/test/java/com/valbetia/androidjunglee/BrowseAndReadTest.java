/*
 * Robolectric tests that drive the main screen, the post detail screen and the bookmarks screen
 * against the TestDevice rule's fakes, and call WordPressTableUtility directly for the article
 * table's trimming and clearing rules. Most tests start from openMain, which waits until the shown
 * tab lists five stored posts. openRow then taps a row and builds DetailActivity from the intent
 * that tap started. The detail screen is checked for title, author line, body, cached image,
 * bookmark and share. Bookmark state is read back through WordPressTableUtility.getBookMarkInd,
 * which returns "Y" or "N" for a post id.
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.valbetia.androidjunglee.adapters.TabsPagerAdapter;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseAndReadTest {
    @Rule
    public TestDevice device = new TestDevice();

    /** Main screen on an empty store: the shown pages fetch their posts and list them once stored. */
    private MainActivity openMain() throws Exception {
        // The store starts empty, so the list fills only after the shown page's fetch has written
        // its posts, and waitFor blocks until then.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        device.waitFor(() -> rows(main) == 5);
        return main;
    }

    /**
     * Reports 0 while the RecyclerView has no adapter yet, so openMain's wait can poll before the
     * first page is bound.
     */
    private static int rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.pagerRecyclerView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps row i of the shown page and opens the DetailActivity it starts. */
    private DetailActivity openRow(MainActivity main, int i) {
        RecyclerView list = main.findViewById(R.id.pagerRecyclerView);
        // The row must already be laid out as child i; getChildAt returns null for a row that is
        // not on screen.
        list.getChildAt(i).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Detail screens opened from the list carry "Class" = "Main" as a string extra, while
        // PushTest's notification intents carry "Notification".
        assertEquals("Main", intent.getStringExtra("Class"));
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Checks that the tabs follow the category table and that an empty page triggers its own
     * fetch.
     */
    @Test
    public void tabsComeFromTheTableAndAnEmptyPageFetchesItsPosts() throws Exception {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        // Titles are trimmed because the adapter pads short tab titles with spaces, as the last
        // test shows.
        assertEquals("Reviews", tabs.getTabAt(3).getText().toString().trim());
        RecyclerView list = main.findViewById(R.id.pagerRecyclerView);
        assertEquals("Review: a phone with great battery life",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // the News page (kept beside the shown one) fetched and stored its own two posts
        device.waitFor(() -> WordPressTableUtility.getNumberOfArticlesCatWise(main, 76) == 2);
    }

    /**
     * Checks that a tapped row opens the matching post, and that its header image is written to
     * disk when the network is Wi-Fi.
     */
    @Test
    public void aTappedRowOpensThePostAndItsImageIsCachedOnAFastNetwork() throws Exception {
        MainActivity main = openMain();
        // Switches the fake connection to Wi-Fi before the detail screen opens, because the image
        // is expected in the cache only after this.
        device.network(true, ConnectivityManager.TYPE_WIFI);
        DetailActivity detail = openRow(main, 1);
        assertEquals("Network outage in the north", ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());
        // The author and date line ends with the hair_space string resource, so the expected text
        // appends it instead of a literal space.
        assertEquals("Asha Rao  |  12 Dec 2026" + detail.getString(R.string.hair_space),
                ((TextView) detail.findViewById(R.id.tvDetailAuthorAndDate)).getText().toString());
        // The body is a WebView, so the HTML is read from the last loadDataWithBaseURL call
        // instead of from a TextView.
        String html = shadowOf((WebView) detail.findViewById(R.id.tvDetailDescription)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Mobile data was down for two hours."));
        File cached = new File(detail.getFilesDir(), "imghttps:aanewsportal.exampleawp-contentauploadsaoutage.png");
        // The image is saved in the background, so the test waits until the cached file exists.
        device.waitFor(cached::exists);

        // the toolbar shows the title once the header image has scrolled away
        detail.onScrollChanged(detail.getResources().getDimensionPixelSize(R.dimen.parallax_image_height), false, false);
        assertEquals("Network outage in the north", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Row 0 is post 301; one tap marks it, the bookmarks screen lists it, and a second tap on the
     * same item unmarks it.
     */
    @Test
    public void bookmarkTogglesTheTableAndTheListShowsIt() throws Exception {
        MainActivity main = openMain();
        DetailActivity detail = openRow(main, 0);
        MenuItem bookmark = shadowOf(detail).getOptionsMenu().findItem(R.id.bookmark);
        detail.onOptionsItemSelected(bookmark);
        assertEquals("Y", WordPressTableUtility.getBookMarkInd(detail, 301));
        // The icon is checked by the drawable resource it was created from: the filled icon means
        // bookmarked and the outline icon means not.
        assertEquals(R.drawable.menu_bookmark_fill_white, shadowOf(bookmark.getIcon()).getCreatedFromResId());

        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        BookmarkedMessages bookmarks = Robolectric.buildActivity(BookmarkedMessages.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the bookmarks screen finish its load before the adapter count is read.
        device.idleFor(1);
        RecyclerView list = bookmarks.findViewById(R.id.bookmarkRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(bookmarks).getNextStartedActivity();
        // A row opened from the bookmarks screen passes the post id and bookmark flag as strings.
        assertEquals("301", open.getStringExtra("msgId"));
        assertEquals("Y", open.getStringExtra("bookmarkValue"));

        // Uses the same still-open detail screen, so the toggle starts from "Y".
        detail.onOptionsItemSelected(bookmark);
        assertEquals("N", WordPressTableUtility.getBookMarkInd(detail, 301));
        assertEquals(R.drawable.menu_bookmark_white, shadowOf(bookmark.getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareSendsThePostUrl() throws Exception {
        // Share wraps an ACTION_SEND intent in a chooser, and the sent text is the post URL
        // between blank lines, followed by the app's signature line.
        DetailActivity detail = openRow(openMain(), 0);
        shadowOf(detail).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("\n\nhttps://newsportal.example/2026/12/pixel-review/\n\n-via Android Junglee app",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aBookmarkOfAPostNotStoredInsertsItAndASecondTapTakesItBack() {
        // Builds the intent by hand for post 999, which is in no table, with every extra the list
        // would pass and bookmark flag "N".
        Intent intent = new Intent(device.context(), DetailActivity.class).putExtra("Class", "Main")
                .putExtra("catId", "21").putExtra("msgId", "999").putExtra("title", "Gone")
                .putExtra("datetime", "2026-12-01 10:00:00").putExtra("author", "A").putExtra("bookmarkValue", "N")
                .putExtra("img_pid", "0");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(detail).clickMenuItem(R.id.bookmark);
        // Bookmarking a post that is not stored inserts it, so category 21 now counts one article.
        assertEquals("Y", WordPressTableUtility.getBookMarkInd(detail, 999));
        assertEquals(1, WordPressTableUtility.getNumberOfArticlesCatWise(detail, 21));
        shadowOf(detail).clickMenuItem(R.id.bookmark);
        // The second tap turns the flag back to "N"; the test does not check whether the row
        // stays.
        assertEquals("N", WordPressTableUtility.getBookMarkInd(detail, 999));
    }

    /** The 25-post trim of a category drops its oldest unbookmarked posts and keeps bookmarked ones. */
    @Test
    public void insertTrimsACategoryToItsNewestPostsButKeepsBookmarks() {
        // Inserts 27 posts with ids 1 to 27, one per November day, and bookmarks only day 1. The
        // trim keeps the newest 25 unbookmarked posts (days 3 to 27) plus bookmarked day 1, which
        // makes 26, so day 2 is the one dropped.
        for (int day = 1; day <= 27; day++)
            WordPressTableUtility.insertArticle(device.context(), "A", String.format("2026-11-%02d 10:00:00", day),
                    "t" + day, null, "u", "d", day == 1 ? "Y" : "N", 76, day, 0);
        assertEquals(26, WordPressTableUtility.getNumberOfArticlesCatWise(device.context(), 76));
        assertEquals(1, WordPressTableUtility.getTitleCount(device.context(), 1));
        assertEquals(0, WordPressTableUtility.getTitleCount(device.context(), 2));
    }

    @Test
    public void clearingBlogPostsKeepsTheNewestAndBookmarkedAndDeletesImages() throws Exception {
        // Four posts with ids 1 to 4, each with an image URL; only day 1 is bookmarked.
        for (int day = 1; day <= 4; day++)
            WordPressTableUtility.insertArticle(device.context(), "A", "2026-11-0" + day + " 10:00:00", "t" + day,
                    "https://x/" + day + ".png", "u", "d", day == 1 ? "Y" : "N", 76, day, 0);
        // Creates the cached image file for day 2's post, so the test can see that the clear
        // deletes it.
        File image = new File(device.context().getFilesDir(), "imghttps:aaxa2.png");
        assertTrue(image.createNewFile());
        // Keeping 2 leaves days 4 and 3 plus bookmarked day 1, and removes day 2 together with its
        // image file.
        WordPressTableUtility.QueryDBClearBlogPosts(device.context(), 2);
        Cursor left = WordPressTableUtility.getArticles(device.context(), 76);
        assertEquals(3, left.getCount()); // days 4, 3 and the bookmarked 1
        assertFalse(image.exists());
        // Keeping 0 still leaves the bookmarked post, so one article remains.
        WordPressTableUtility.QueryDBClearBlogPosts(device.context(), 0);
        assertEquals(1, WordPressTableUtility.getNumberOfArticles(device.context()));
    }

    @Test
    @Config(qualifiers = "w820dp-h1200dp")
    public void aShortTabTitleIsPaddedToShareTheWidth() {
        // The qualifiers give a wide portrait screen, on which the padding count in the comment
        // below is based.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 82 characters across 6 tabs give 13 for each; "News" gets 13 - 4 + 4 spaces in portrait
        assertEquals("      News       ", new TabsPagerAdapter(main, 6).getPageTitle(1));
        // Position 6 of a seven-tab adapter lies past the six stored categories, and its title is
        // "Default".
        assertEquals("Default", new TabsPagerAdapter(main, 7).getPageTitle(6).toString().trim());
    }
}
