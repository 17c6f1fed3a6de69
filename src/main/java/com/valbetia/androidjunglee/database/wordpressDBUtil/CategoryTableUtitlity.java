/*
 * Reads WORDPRESS_CATEGORY_TABLE through the shared DBHelper database, and for each stored
 * category starts a post download. QueryCategoryTableForIdPostFetch walks every CATEGORY_ID and
 * hands it to DataFetchFromJson. The other methods count rows, look up one row by its ID column,
 * or add up the lengths of all names. getCategoryValues returns an open cursor that getCategoryId
 * then reads, so the caller owns that cursor and must close it. The database methods catch only
 * SQLiteException, log it, show a short toast and fall back to 0 or null.
 */
package com.valbetia.androidjunglee.database.wordpressDBUtil;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.valbetia.androidjunglee.database.DBHelper;
import com.valbetia.androidjunglee.utils.DataFetchFromJson;
import com.valbetia.androidjunglee.utils.Utility;

public class CategoryTableUtitlity {

    /**
     * Log tag shared by every method in this class.
     */
    static String TAG = "CategoryTableUtility";

    /**
     * Projection used by getNumberOfCategories, which reads only the row count from it.
     */
    static String[] columns = new String[]{
            "CATEGORY_ID",
            "CATEGORY_NAME",
            "ID"};

    public static void QueryCategoryTableForIdPostFetch(Context c) {


        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            String sql = "SELECT CATEGORY_ID FROM WORDPRESS_CATEGORY_TABLE";
            Cursor cur = db.rawQuery(sql, null);
            // An empty table skips the loop, so no request starts.
            if (cur.moveToFirst()) {
                do {
                    int catId = cur.getInt(cur.getColumnIndex("CATEGORY_ID"));
                    // Connectivity is checked again for each row, so rows reached while offline
                    // are skipped without any message.
                    if (Utility.isConnectingToInternet(c)) {
                        // A CATEGORY_ID of 0 takes the general recent-posts request instead of the
                        // category-wise one, so IDs 0 and 7 start one request of each kind.
                        if (catId!=0){
                            DataFetchFromJson.getRecentPostCategoriesWiseRequest(c, catId);
                        }else {
                            DataFetchFromJson.getRecentPostRequest(c, catId);
                        }

                    }
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "insertCat SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
    }

    public static int getNumberOfCategories(Context c) {

        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // The count is the number of rows in the table, and it stays 0 when the query throws.
            Cursor cur = db.query("WORDPRESS_CATEGORY_TABLE", columns, null, null, null, null, null);
            if (cur != null) {
                count = cur.getCount();
                cur.close();
            }
            Log.d(TAG, "count = " + count);
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfCategories SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return count;
    }

    /**
     * Matches the ID column, not CATEGORY_ID. The cursor comes back before its first row for
     * getCategoryId to position, or null after an SQLiteException.
     */
    public static Cursor getCategoryValues(Context c, int id) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            String sql = "select * from WORDPRESS_CATEGORY_TABLE where id = " + id;
            cur = db.rawQuery(sql,null);
            Log.d(TAG, "count tab = " + cur.getCount());
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    public static String getCategoryValuesName (Context c, int id) {
       String s = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            String sql = "select * from WORDPRESS_CATEGORY_TABLE where id = " + id;
            Cursor cur = db.rawQuery(sql,null);

            // The name comes from the first row whose ID matches, and s stays null when no row
            // matches.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                int i = cur.getColumnIndex("CATEGORY_NAME");
                s = cur.getString(i);
                Log.d(TAG, "count tab = " + cur.getCount());
            }
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return s;
    }
    /**
     * Moves the given cursor to its first row and returns its CATEGORY_ID, or -1 for a null or
     * empty cursor. The cursor is left open and repositioned.
     */
    public static int getCategoryId (Cursor cur) {
        int s = -1;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            int i = cur.getColumnIndex("CATEGORY_ID");
            s = cur.getInt(i);
        }
        return s;
    }
    /**
     * Joins every CATEGORY_NAME and returns the total character count, so the names "Tech" and
     * "News" give 8.
     */
    public static int getLengthOfCategoryNames(Activity activity) {
         int len = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(activity).getWritableDatabase();
            String sql = "select * from WORDPRESS_CATEGORY_TABLE";
            String res = "";

                Cursor cur = db.rawQuery(sql,null);
                // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
                // never runs and 0 is returned.
                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    int i = cur.getColumnIndex("CATEGORY_NAME");
                    String s = cur.getString(i);
                    // Java string concatenation appends a null name as the four characters "null".
                    res = res + s;
                    cur.moveToNext();

                }
                cur.close();
                len = res.length();
                Log.d(TAG, "Length of Cat = " + len);


        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(activity, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return len;
    }

}
