/*
 * Robolectric tests for the SQLite store behind DBHelper: category seeding, the message table and
 * the token's registration row. Each test starts from the helper's freshly created database.
 * addMessages writes message rows straight into MESSAGES with raw SQL, so the DBUtility queries
 * can be checked against known ids, dates and read flags. The seed holds six categories and one
 * welcome message.
 */
package com.valbetia.androidjunglee;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbetia.androidjunglee.database.DBHelper;
import com.valbetia.androidjunglee.database.DBUtility;
import com.valbetia.androidjunglee.database.wordpressDBUtil.CategoryTableUtitlity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    @Rule
    public TestDevice device = new TestDevice();

    private Context c() {
        return device.context();
    }

    /** Messages from the server: MSG_SYSTEM_ID 100 + day, sent on that day of 2020. */
    private void addMessages(int days, int readFlag) {
        SQLiteDatabase db = DBHelper.getInstance(c()).getWritableDatabase();
        for (int day = 1; day <= days; day++)
            db.execSQL("INSERT INTO MESSAGES(MSG_SYSTEM_ID, READ_FLAG, DESCRIPTION, DATETIME_SENT) VALUES(?, ?, ?, ?)",
                    new Object[]{100 + day, readFlag, "m" + day, String.format("2020/01/%02d 10:00:00", day)});
    }

    @Test
    public void theHelperCreatesEveryTableAndSeedsThemOnce() {
        assertEquals(6, CategoryTableUtitlity.getNumberOfCategories(c()));
        assertEquals("Best Phones", CategoryTableUtitlity.getCategoryValuesName(c(), 4));
        assertEquals(174, CategoryTableUtitlity.getCategoryId(CategoryTableUtitlity.getCategoryValues(c(), 5)));
        // A second helper on the same database file must not insert the seed again; the next query
        // still finds only one message.
        new DBHelper(c()).getWritableDatabase(); // a second open of the same file seeds nothing
        Cursor welcome = DBUtility.QueryDBMessage(c(), 25);
        assertEquals(1, welcome.getCount());
        welcome.moveToFirst();
        assertEquals("Welcome to Android Junglee app.", welcome.getString(welcome.getColumnIndex("DESCRIPTION")));
        // No token is stored until one is written.
        assertNull(DBUtility.QueryDBGetTokenValue(c()));
    }

    @Test
    public void theMessageListHoldsTheNewestOldestFirstAndCountsAndDeletes() {
        // Thirty messages plus the welcome message make 31 rows, and the list query returns only
        // the newest 25 of them.
        addMessages(30, 1);
        Cursor list = DBUtility.QueryDBMessage(c(), 25);
        assertEquals(25, list.getCount());
        list.moveToFirst(); // the welcome message is the newest, so days 7 to 30 come before it
        assertEquals("m7", list.getString(list.getColumnIndex("DESCRIPTION")));
        list.moveToLast();
        // The last row is the welcome message, whose MSG_SYSTEM_ID is 11.
        assertEquals(11, list.getInt(list.getColumnIndex("MSG_SYSTEM_ID")));
        assertEquals(31, DBUtility.CountnoOfRecordsinMsg(c()));

        list.moveToFirst();
        // Deletes by the row's ID column, not by MSG_SYSTEM_ID, taking day 7 away.
        DBUtility.QueryDBDeleteMessage(c(), list.getInt(list.getColumnIndex("ID")));
        assertEquals(30, DBUtility.CountnoOfRecordsinMsg(c()));
        addMessages(2, 0);
        // The count stays 30 after the two rows written with READ_FLAG 0 are added.
        assertEquals(30, DBUtility.QueryDBGetNoOfUnreadMsg(c()));
    }

    @Test
    public void theServerReadFlagIsClearedForTheGivenReadMessagesOnly() {
        addMessages(3, 0);
        assertEquals(3, DBUtility.QueryDBGetMsgSysId(c()).getCount());
        // The ids are passed as one comma-separated string; only 101 and 102 are cleared, so 103
        // is the one left.
        DBUtility.UpdateServerReadFlag(c(), "101,102");
        Cursor left = DBUtility.QueryDBGetMsgSysId(c());
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(103, left.getInt(0));
    }

    @Test
    public void theTokenIsKeptInOneRegistrationRow() {
        // A second update replaces the token instead of adding a row.
        DBUtility.UpdateTokenValue(c(), "first");
        DBUtility.UpdateTokenValue(c(), "second");
        assertEquals("second", DBUtility.QueryDBGetTokenValue(c()));
        assertEquals(1, DBUtility.QueryDBGetRegistrationValues(c()).getCount());
    }
}
