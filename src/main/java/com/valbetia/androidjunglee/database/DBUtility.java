/*
 * Static helpers that run queries on the DBHelper singleton for the registration token, the
 * message list and the notification log. Each helper opens the database with getWritableDatabase.
 * Methods that return a Cursor leave closing it to the caller, while the counting and token
 * methods close their own cursors. QueryDBGetMsgSysId and UpdateServerReadFlag work as a pair: the
 * first lists the system ids that are still flagged for the server, and the second clears that
 * flag for the ids passed back to it.
 */
package com.valbetia.androidjunglee.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBUtility {

    private static final String TAG = "DBUtility";

    public static String QueryDBGetTokenValue(Context c) {

        String tokenKey = null;
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();

        Cursor getRegistrationTokenValue = db.rawQuery("SELECT TOKEN FROM REGISTERED_USER_INFORMATION", null);
        // Reads TOKEN from the first row only, and returns null when the table has no rows.
        if(getRegistrationTokenValue.moveToFirst()) {
            tokenKey = getRegistrationTokenValue.getString(getRegistrationTokenValue.getColumnIndex("TOKEN"));
            Log.d(TAG, "tokenKey" + tokenKey);
        }

        getRegistrationTokenValue.close();
        return tokenKey;
    }

    /**
     * Keeps the push token in the first registration row, creating the row when there is none.
     */
    public static void UpdateTokenValue(Context c, String token) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor registration = QueryDBGetRegistrationValues(c);
        // Only the row count is needed, so the cursor is closed before the write.
        boolean registered = registration.getCount() > 0;
        registration.close();
        if (registered) {
            // This UPDATE has no WHERE clause, so it writes the token to every registration row.
            // The token is bound as an argument and not concatenated into the SQL.
            db.execSQL("UPDATE REGISTERED_USER_INFORMATION SET TOKEN = ?", new Object[]{token});
        } else {
            // The new row has only TOKEN set; FULL_NAME, PHONE_NUMBER and OTP stay null.
            db.execSQL("INSERT INTO REGISTERED_USER_INFORMATION(TOKEN) VALUES(?)", new Object[]{token});
        }
    }

    /* Getting values from Database */
    public static Cursor QueryDBGetRegistrationValues(Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        // The caller owns and must close the returned cursor.
        Cursor getRegistrationValues = db.rawQuery("SELECT FULL_NAME, PHONE_NUMBER FROM REGISTERED_USER_INFORMATION", null);
        return getRegistrationValues;
    }

    public static void QueryDBDeleteMessage(Context c, int msgId) {
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Matches the auto-increment ID column, not MSG_SYSTEM_ID; an id with no matching row
            // deletes nothing and raises no error.
            db.delete("MESSAGES", "ID=" + msgId, null);
            Log.d(TAG, "QueryDBDeleteMessage msgId = " + msgId);
        } catch (Exception e) {
            Log.e(TAG, "QueryDBDeleteMessage while deleting " + e);
        }

    }

    /*Query Message community to get messages from the database */
    public static Cursor QueryDBMessage(Context c, int limit) {

        Cursor messages = null;

        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // The inner query keeps the newest limit rows and the outer query returns them oldest
            // first; for example, limit 20 over 50 messages yields the 31st to the 50th in
            // ascending order. The constant _id column is required by Android's CursorAdapter.
            // Null is returned on SQLiteException.
            messages = db.rawQuery(
                    "SELECT * FROM (SELECT 0 AS _id, ID, MSG_SYSTEM_ID, SERVER_READ_FLAG, READ_FLAG, DESCRIPTION, DATETIME_SENT"
                            + " FROM MESSAGES ORDER BY DATETIME_SENT DESC LIMIT " +
                            limit + ") MESSAGE ORDER BY DATETIME_SENT ASC", null);
            Log.d("QueryDBMessageCommunity", "Success");
        } catch (SQLiteException e) {
            Log.e(TAG, "QueryDBMessageCommunityList SQLiteException " + e);
        }

        return messages;
    }

    /**
     * Returns the row count of MESSAGES, or -1 after an SQLiteException; the finally block closes
     * the cursor on both paths, including the early return.
     */
    public static int CountnoOfRecordsinMsg(Context c) {

        int noOfMsg;
        Cursor cursorCountMsg = null;

        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            cursorCountMsg = db.rawQuery("SELECT 0 AS _id, READ_FLAG FROM MESSAGES", null);
            noOfMsg = cursorCountMsg.getCount();
            return noOfMsg;

        } catch (SQLiteException e) {
            Log.e(TAG, "CountnoOfRecordsinHealthMsg SQLiteException " + e);
        } finally {
            if (cursorCountMsg != null)
                cursorCountMsg.close();
        }
        return -1;
    }
    public static void UpdateNotification_status(int catId, int msgId,Context c,String notification,String detail_notification) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();



        String InsertIntoNotificationStatus = null;
        try {

            // Doubling single quotes escapes them for the quoted SQL literals built below; for
            // example, it's becomes it''s. A null text throws here, and the exception is logged,
            // so no row is inserted.
            notification = notification.replace("'","''");
            detail_notification= detail_notification.replace("'","''");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            String Time = sdf.format(cal.getTime());

            InsertIntoNotificationStatus="INSERT INTO NOTIFICATION_STATUS(CAT_ID, MSG_ID, NOTIFICATION_TEXT, DETAIL_NOTIFICATION, DATETIME_RECVD) VALUES("+ catId +","+ msgId +",'"+ notification +"','"+ detail_notification +"','"+ Time +"')";
            db.execSQL(InsertIntoNotificationStatus);
        } catch (Exception e) {
            Log.e(TAG, "NOTIFICATION_STATUS" + e);
        }

    }

    public static Cursor QueryDBGetMsgSysId(Context c) {

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        // Returns rows where the server flag is still 1 and the row is marked read; the caller
        // must close the cursor.
        Cursor getMSGSysIds = db.rawQuery("SELECT MSG_SYSTEM_ID FROM MESSAGES" +
                " WHERE SERVER_READ_FLAG = 1 AND READ_FLAG = 0", null);
        return getMSGSysIds;
    }


    public static void UpdateServerReadFlag(Context c, String msgSysIds) {

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();

        // msgSysIds is placed as is inside IN (...), so it must be a comma-separated id list such
        // as 11,12. Only rows whose SERVER_READ_FLAG is still 1 are changed.
        String ServerReadFlag = "UPDATE MESSAGES SET SERVER_READ_FLAG = 0 WHERE SERVER_READ_FLAG = 1 AND MSG_SYSTEM_ID IN (" + msgSysIds + ")";
        Log.d(TAG, "ServerReadFlag = " + ServerReadFlag);
        db.execSQL(ServerReadFlag);
    }
    public static int QueryDBGetNoOfUnreadMsg(Context c){

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        // READ_FLAG = 1 counts as unread; new MESSAGES rows default to 1, so the seeded welcome
        // message counts.
        Cursor getNoOfUnreadMSGs = db.rawQuery("SELECT * FROM MESSAGES WHERE READ_FLAG = 1",null);
        int noOfUnreadMSg = getNoOfUnreadMSGs.getCount();
        getNoOfUnreadMSGs.close();
        return noOfUnreadMSg;
    }
}
