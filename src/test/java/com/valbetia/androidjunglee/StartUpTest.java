/*
 * Robolectric tests for the start screen, GcmActivation, which fetches every category's posts and
 * then opens MainActivity. Tests that need the fetch apply PlayServicesPresent, because without it
 * no fetch starts. The fake network, the fake token server and the device clock come from the
 * TestDevice rule. The cases cover an online start, an offline start, an empty category table,
 * back pressed while waiting, and no Play Services.
 */
package com.valbetia.androidjunglee;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valbetia.androidjunglee.database.DBHelper;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Rule
    public TestDevice device = new TestDevice();

    /** Also the README's start command: prints what the main screen shows. */
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void onlineStartStoresEveryCategoryAndOpensMain() throws Exception {
        // The idle lets the start screen begin its fetch, and the wait then holds until each
        // category has its expected count: 2, 1, 2, 1 and 5 for ids 76, 21, 87, 49 and 0.
        GcmActivation start = Robolectric.buildActivity(GcmActivation.class).setup().get();
        device.idleFor(3);
        device.waitFor(() -> WordPressTableUtility.getNumberOfArticlesCatWise(start, 76) == 2
                && WordPressTableUtility.getNumberOfArticlesCatWise(start, 21) == 1
                && WordPressTableUtility.getNumberOfArticlesCatWise(start, 87) == 2
                && WordPressTableUtility.getNumberOfArticlesCatWise(start, 49) == 1
                && WordPressTableUtility.getNumberOfArticlesCatWise(start, 0) == 5);
        // Idles again so the start screen can move on to MainActivity after the fetch.
        device.idleFor(3);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No token was stored, so nothing reached the token server.
        assertTrue(device.tokenServer.tokens().isEmpty()); // no token stored, none sent

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main screen bind its first page before the tabs and rows are printed.
        device.idleFor(1);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        System.out.println("Main screen tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("  [" + tabs.getTabAt(i).getText().toString().trim() + "]");
        RecyclerView list = main.findViewById(R.id.pagerRecyclerView);
        System.out.println("First rows of the shown tab (" + tabs.getTabAt(0).getText().toString().trim() + "):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText()
                    + " — " + ((TextView) row.findViewById(R.id.tvAuthorAndDate)).getText());
        }
    }

    @Test
    public void offlineShowsTheErrorAndTryAgain() {
        device.network(false, 0);
        GcmActivation start = Robolectric.buildActivity(GcmActivation.class).setup().get();
        // Offline, the start screen shows the token error text and offers Try Again.
        assertEquals(start.getString(R.string.token_error_message),
                ((TextView) start.findViewById(R.id.registration_message)).getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.tryAgain).getVisibility());
    }

    /** The app's own clock reads follow the device clock here, so its 30 s wait can pass. */
    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.valbetia.androidjunglee")
    public void withNoCategoriesToFetchTheWaitEndsInTryAgain() {
        // With the category table empty, there is nothing to fetch, so the start screen can only
        // wait.
        DBHelper.getInstance(device.context()).getWritableDatabase().delete("WORDPRESS_CATEGORY_TABLE", null, null);
        GcmActivation start = Robolectric.buildActivity(GcmActivation.class).setup().get();
        device.idleFor(3);
        // Idles 33 on the device clock, past the 30 s wait, after which Try Again shows and the
        // progress bar is gone.
        device.idleFor(33);
        assertEquals(View.VISIBLE, start.findViewById(R.id.tryAgain).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void backWhileWaitingOpensNoMainScreenLater() throws Exception {
        ActivityController<GcmActivation> controller = Robolectric.buildActivity(GcmActivation.class).setup();
        GcmActivation start = controller.get();
        device.idleFor(3);
        // Back is pressed while the fetch runs, and the screen is then torn down through pause,
        // stop and destroy.
        start.onBackPressed();
        controller.pause().stop().destroy();
        // The fetch still finishes and sets its preference, yet no MainActivity start is recorded
        // afterwards.
        device.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(start).getBoolean("getJsonDataFromUrl", false));
        device.idleFor(3);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void withoutPlayServicesNoFetchStarts() throws Exception {
        GcmActivation start = Robolectric.buildActivity(GcmActivation.class).setup().get();
        device.idleFor(3);
        // A short real-time sleep gives any background work a chance to run, so the checks that
        // follow show that no fetch ran, not just a slow one.
        Thread.sleep(500);
        device.idleFor(3);
        assertEquals(0, WordPressTableUtility.getNumberOfArticles(start));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(start).getBoolean("getJsonDataFromUrl", false));
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
