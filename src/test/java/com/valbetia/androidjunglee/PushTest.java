/*
 * Robolectric tests for Firebase messaging as MyFirebaseMessagingService handles it, and for how
 * the start screen then behaves. A new token is saved in the registration row, sent once to the
 * fake token server and flagged in default preferences as "sentTokenToServer". A push message is
 * recorded in NOTIFICATION_STATUS and posted as a notification. The notification's content intent
 * opens DetailActivity with "Class" = "Notification" and int catId and msgId extras. The first
 * test applies PlayServicesPresent so that the start screen goes on to fetch.
 */
package com.valbetia.androidjunglee;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valbetia.androidjunglee.database.DBHelper;
import com.valbetia.androidjunglee.database.DBUtility;
import com.valbetia.androidjunglee.database.wordpressDBUtil.WordPressTableUtility;
import com.valbetia.androidjunglee.fcm.MyFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public TestDevice device = new TestDevice();

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void aNewTokenIsKeptAndSentOnceAndAStartUpSendsNothingMore() throws Exception {
        Context context = device.context();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // Sending runs in the background, so the test waits for the preference that marks the
        // token as sent.
        device.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
        assertEquals(Collections.singletonList("token-1"), device.tokenServer.tokens());
        assertEquals("token-1", DBUtility.QueryDBGetTokenValue(context));

        Robolectric.buildActivity(GcmActivation.class).setup();
        device.idleFor(3);
        // "getJsonDataFromUrl" turns true once the start screen's fetch is done, so only then is
        // the single token checked.
        device.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("getJsonDataFromUrl", false));
        assertEquals(1, device.tokenServer.tokens().size());
    }

    @Test
    public void aPushMessageIsRecordedAndItsNotificationOpensThePost() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("catId", "87");
        data.put("msgId", "302");
        data.put("title", "Review: budget earbuds");
        data.put("message", "It's out: the earbuds' review");
        // RemoteMessage is built from the data map alone, the way the service reads it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Cursor recorded = DBHelper.getInstance(device.context()).getReadableDatabase().rawQuery(
                "SELECT CAT_ID, DETAIL_NOTIFICATION FROM NOTIFICATION_STATUS WHERE MSG_ID = ?", new String[]{"302"});
        assertTrue(recorded.moveToFirst());
        assertEquals(87, recorded.getInt(0));
        assertEquals("It's out: the earbuds' review", recorded.getString(1));
        recorded.close();

        NotificationManager manager = (NotificationManager) device.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the intent that opens the post.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Notification", open.getStringExtra("Class"));
        // From a notification, catId and msgId are int extras; from the list they are strings.
        assertEquals(87, open.getIntExtra("catId", -1));
        assertEquals(302, open.getIntExtra("msgId", -1));

        // Waits until post 302 has been fetched and stored, so the detail screen finds its title.
        device.waitFor(() -> WordPressTableUtility.getTitleCount(device.context(), 302) > 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals("Review: budget earbuds", ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());
        detail.onBackPressed();
        // Back from a post opened by a notification starts MainActivity instead of only closing
        // the screen.
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNotificationOfAPostNotStoredOpensItUnbookmarked() {
        Intent open = new Intent(device.context(), DetailActivity.class).putExtra("Class", "Notification")
                .putExtra("catId", 87).putExtra("msgId", 999);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        MenuItem bookmark = shadowOf(detail).getOptionsMenu().findItem(R.id.bookmark);
        assertEquals(R.drawable.menu_bookmark_white, shadowOf(bookmark.getIcon()).getCreatedFromResId());
    }
}
