/*
 * Robolectric tests for search from the main screen's toolbar. search submits the term through the
 * menu's SearchView, which starts SearchActivity, and the test builds that activity from the
 * started intent. Results are shown in a ListView whose adapter appears once the fake server
 * answers. A tapped result opens DetailActivity with "Class" = "Search".
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TestDevice device = new TestDevice();

    private SearchActivity search(String term) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView searchView = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The second argument submits the query at once, and the submit starts the search screen.
        searchView.setQuery(term, true);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aTermWithSpacesListsItsPostsAndOpensTheOneTapped() throws Exception {
        // A term with a space and capitals still finds the two matching posts.
        SearchActivity search = search("Battery Life");
        ListView list = search.findViewById(R.id.searchListView);
        // The adapter is set only when the search answer arrives, so the test waits for it.
        device.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Result 1 is the notes-app post, id 201.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("Search", open.getStringExtra("Class"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals("A notes app that saves battery life",
                ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());

        // Bookmarking works for a post reached by search as well.
        shadowOf(detail).clickMenuItem(R.id.bookmark);
        assertEquals("Y", WordPressTableUtility.getBookMarkInd(detail, 201));
    }

    @Test
    public void aTermWithNoMatchSaysNothingWasFound() throws Exception {
        SearchActivity search = search("quantum toaster");
        ListView list = search.findViewById(R.id.searchListView);
        // An empty result still sets an adapter, which is why the same wait ends here.
        device.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        TextView message = search.findViewById(R.id.search_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(search.getString(R.string.no_search_results), message.getText().toString());
    }
}
