/*
 * Stores WordPress posts in WORDPRESS_POSTS_TABLE and returns them as cursors for category lists,
 * the all-posts list, bookmarks and single posts. insertArticle adds a row, and once a category
 * holds Constants.countPostDataSavedForEachCategory rows it trims that category back to its newest
 * dates. QueryDBClearBlogPosts prunes across all categories and first deletes the cached image
 * file of each row it will remove. Deletes only ever remove rows whose BOOKMARK_IND is 'N', so 'Y'
 * marks a post that survives pruning. Cursor-returning methods leave the cursor open for the
 * caller to close, and most methods catch SQLiteException, log it and show a short toast.
 */
package com.valbetia.androidjunglee.database.wordpressDBUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.valbetia.androidjunglee.Constants;
import com.valbetia.androidjunglee.database.DBHelper;
import com.valbetia.androidjunglee.utils.Utility;

import java.io.File;

@SuppressWarnings("ALL")
public class WordPressTableUtility {

    static String TAG = "WordPressTableUtility";

    static String[] columns = new String[]{
            "AUTHOR",
            "POSTED_DATE",
            "TITLE",
            "IMG_URL",
            "POST_URL",
            "DESCRIPTION",
            "CATEGORY_ID",
            "MSG_ID",
            "BOOKMARK_IND",
            "IMG_PID"};

    /**
     * Returns true when no SQLiteException reached the catch below. The row id that insert returns
     * is not read, so true does not by itself prove a row was added.
     */
    public static boolean insertArticle(Context c ,
                                        String author ,
                                        String date,
                                        String title,
                                        String imgurl,
                                        String postUrl,
                                        String description,
                                        String bookmarkInd,
                                        int categoryId,
                                        int msg_id,
                                        int img_pid) {

        ContentValues cv = new ContentValues();
        cv.put("AUTHOR", author);
        cv.put("POSTED_DATE", date);
        cv.put("TITLE", title);
        cv.put("IMG_URL", imgurl);
        cv.put("POST_URL", postUrl);
        cv.put("DESCRIPTION", description);
        cv.put("BOOKMARK_IND", bookmarkInd);
        cv.put("CATEGORY_ID", categoryId);
        cv.put("MSG_ID", msg_id);
        cv.put("IMG_PID", img_pid);

        boolean result = false;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // The count is taken before the new row goes in. getNumberOfArticlesCatWise handles
            // its own errors and reports 0 on failure, which sends this call down the plain-insert
            // branch.
            int getPostsCount = getNumberOfArticlesCatWise(c, categoryId);
            if (getPostsCount < Constants.countPostDataSavedForEachCategory) {
                db.insert("WORDPRESS_POSTS_TABLE", null, cv);
                Log.d(TAG, "insertArticle posts count less than 25");
            } else if (getPostsCount >= Constants.countPostDataSavedForEachCategory) {
                db.insert("WORDPRESS_POSTS_TABLE", null, cv);
                // Keep only the 25 newest posts of this category, bookmarked posts are never pruned
                db.execSQL("DELETE FROM WORDPRESS_POSTS_TABLE WHERE BOOKMARK_IND = 'N' AND CATEGORY_ID = "
                        + categoryId + " AND POSTED_DATE NOT IN (SELECT POSTED_DATE "
                        + "FROM WORDPRESS_POSTS_TABLE WHERE CATEGORY_ID = " + categoryId + " "
                        + "ORDER BY POSTED_DATE DESC LIMIT " + Constants.countPostDataSavedForEachCategory + ")");
                Log.d(TAG, "insertArticle posts count greater than 25");
            }
            // Reached after either branch, since insert reports failure through its return value
            // rather than by throwing.
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertArticle SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public static Cursor getArticlesForAllPosts(Context c) {

        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // The constant _id column is the one CursorAdapter requires. Because _id and
            // CATEGORY_ID are both constant, DISTINCT folds copies of one post stored under
            // several categories into one row, as long as their other selected columns match.
            String sql = "SELECT DISTINCT 0 AS _id, "
                    + "AUTHOR, "
                    + "TITLE, "
                    + " POSTED_DATE, "
                    + "MSG_ID, "
                    + "IMG_URL, "
                    + "DESCRIPTION, 0 as CATEGORY_ID, POST_URL, BOOKMARK_IND, IMG_PID FROM "
                    + "WORDPRESS_POSTS_TABLE "
                    + " ORDER BY POSTED_DATE DESC";
            Log.d(TAG,"sql " + sql);
            cur = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    public static int getNumberOfArticlesCatWise(Context c, int catId) {

        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Every column of every matching row is fetched only so that getCount can report how
            // many rows there are.
            Cursor cur = db.rawQuery("SELECT * FROM WORDPRESS_POSTS_TABLE WHERE CATEGORY_ID = " + catId, null);

            count = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return count;
    }

    public static int getNumberOfArticles(Context c) {

        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Counts posts across all categories; the result is 0 for an empty table or after an
            // SQLiteException.
            Cursor cur = db.rawQuery("SELECT * FROM WORDPRESS_POSTS_TABLE", null);

            count = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return count;
    }

    public static Cursor getArticles(Context c, int categoryId) {

        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Returns one category's posts, newest first, with their real CATEGORY_ID and without
            // DISTINCT, so duplicate rows all appear. The result is null after an SQLiteException.
            String sql = "SELECT 0 AS _id, "
                    + "AUTHOR, "
                    + "POSTED_DATE, "
                    + "TITLE, "
                    + "IMG_URL, "
                    + "POST_URL, "
                    + "DESCRIPTION, "
                    + "CATEGORY_ID, "
                    + "MSG_ID, "
                    + "BOOKMARK_IND, IMG_PID FROM "
                    + "WORDPRESS_POSTS_TABLE "
                    + "WHERE "
                    + "CATEGORY_ID = " + categoryId
                    + " ORDER BY POSTED_DATE DESC";
            cur = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    public static Cursor getBookmarkedArticles(Context c) {

        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Selects the same data as getArticlesForAllPosts but only for rows marked 'Y', and in
            // a different column order. Readers therefore need getColumnIndex rather than fixed
            // positions.
            String sql = "SELECT DISTINCT 0 AS _id, "
                    + " AUTHOR, "
                    + "POSTED_DATE, "
                    + "TITLE, "
                    + "BOOKMARK_IND, "
                    + "IMG_PID, "
                    + "IMG_URL, "
                    + "POST_URL, "
                    + "DESCRIPTION, 0 as CATEGORY_ID, "
                    + "MSG_ID FROM "
                    + "WORDPRESS_POSTS_TABLE "
                    + "WHERE "
                    + "BOOKMARK_IND = 'Y' ORDER BY POSTED_DATE DESC";
            cur = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    /**
     * Counts rows with this MSG_ID across all categories, so a post stored under two categories
     * gives 2.
     */
    public static int getTitleCount(Context c, int msgId) {


        int i = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor cur = db.rawQuery("select * from WORDPRESS_POSTS_TABLE WHERE MSG_ID = " + msgId, null);
            i = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getTitleCount SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return i;
    }

    /**
     * Runs the same query and error handling as getTitleCount.
     */
    public static int getTitleCountBookMark(Context c, int msgId) {
        int i = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor cur = db.rawQuery("select * from WORDPRESS_POSTS_TABLE WHERE MSG_ID = " + msgId, null);
            i = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getTitleCount SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return i;
    }

    /**
     * Marks every row with this MSG_ID, whatever its category, then reads one stored value back.
     * Nothing here catches an SQLiteException, so it reaches the caller.
     */
    public static String Update_Bookmark_Ind(Context c, String bookmarkInd, int msgId, int catId) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();

        // The indicator is passed as a bound argument, while msgId is joined into the SQL as an
        // int.
        db.execSQL("UPDATE WORDPRESS_POSTS_TABLE SET BOOKMARK_IND = ? WHERE MSG_ID = " + msgId,
                new Object[]{bookmarkInd});
        String bookmarkValue = getBookMarkInd(c, msgId);
        Log.d(TAG, "bookmarkValue" + bookmarkValue);
        return bookmarkValue;

    }

    /**
     * Returns the indicator of the first row with this MSG_ID. When no row matches, moveToFirst
     * fails and the read from the unpositioned cursor throws, so a matching row must exist.
     */
    public static String getBookMarkInd(Context c, int msgId) {

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cur = db.rawQuery("select BOOKMARK_IND from WORDPRESS_POSTS_TABLE where MSG_ID = " + msgId, null);
        cur.moveToFirst();
        String bookmarkInd = cur.getString(cur.getColumnIndex("BOOKMARK_IND"));
        cur.close();
        return bookmarkInd;
    }

    /**
     * Returns a cursor already moved to the one post matching both IDs, or past the end when none
     * matches. The caller must close it.
     */
    public static Cursor getMessageValues(Context c, int msgId, int catId) {

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cur = db.rawQuery("select * from WORDPRESS_POSTS_TABLE where CATEGORY_ID = " + catId + " AND MSG_ID = " + msgId, null);
        cur.moveToFirst();
        return cur;
    }

    /**
     * A noOfMessage of 0 removes every unbookmarked post. Otherwise it keeps unbookmarked posts
     * whose date is among the newest noOfMessage dates across all categories. Image files are
     * removed first, because their URLs are read from the rows about to be deleted.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void QueryDBClearBlogPosts(Context context, int noOfMessage) {

        SQLiteDatabase newDB = DBHelper.getInstance(context).getWritableDatabase();


        Log.d(TAG, "no of message" + noOfMessage + "deleted");

        String sqlImgUrl;

        // The image query and the later delete use the same condition, so the files removed belong
        // to exactly the rows removed.
        if (noOfMessage != 0) {
            sqlImgUrl = "select IMG_URL from WORDPRESS_POSTS_TABLE where BOOKMARK_IND = 'N' and POSTED_DATE not in " +
                    "(select POSTED_DATE from WORDPRESS_POSTS_TABLE order by POSTED_DATE desc limit "
                    + noOfMessage + ")";
        } else {
            sqlImgUrl = "select IMG_URL from WORDPRESS_POSTS_TABLE where BOOKMARK_IND = 'N'";
        }

        // An SQLiteException from this query is not caught here and reaches the caller.
        Cursor deleteImage = newDB.rawQuery(sqlImgUrl, null);
        Log.d(TAG, "deleteImage count = " + deleteImage.getCount());
        // When no row matches, both the file loop and the row delete are skipped, and the cursor
        // is still closed below.
        if (deleteImage.getCount() > 0) {

            if (deleteImage.moveToFirst()) {
                do {
                    String url = deleteImage.getString(deleteImage.getColumnIndex("IMG_URL"));
                    Log.d(TAG, "Url_insideMessage " + url);

                    // A null IMG_URL has no cached file, so the row is passed over, but it is
                    // still deleted below.
                    if (url != null) {
                        // Cached image files are named "img" + the URL with every '/' turned into 'a'
                        String ImgName = "img" + url.replace('/', 'a');

                        if (Utility.isfileExist(context, ImgName)) {
                            try {
                                File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + ImgName);
                                if (ImgFile.exists()) {
                                    Log.d(TAG, "File_path " + ImgFile.getAbsolutePath());
                                }
                                Log.d(TAG, "File_Location " + context.getFilesDir().getAbsolutePath());
                                Log.d(TAG, "File_Location1 " + context.getPackageCodePath());

                                long file_size = ImgFile.length();
                                Log.d("File size", "" + file_size);
                                // A failed file delete is not reported, and the loop goes on to
                                // the next row.
                                ImgFile.delete();
                            } catch (Exception e) {
                                Log.e(TAG, "Exception " + e);
                            }


                            Log.d(TAG, "fetching from storage fileExist");
                        }
                    }
                } while (deleteImage.moveToNext());
            }

            Log.d(TAG, "After image deletion");
            String blogDelete;
            if (noOfMessage != 0) {
                blogDelete = "delete from WORDPRESS_POSTS_TABLE where BOOKMARK_IND = 'N' and POSTED_DATE not in " +
                        "(select POSTED_DATE from WORDPRESS_POSTS_TABLE order by POSTED_DATE desc limit "
                        + noOfMessage + ")";
            } else {
                blogDelete = "delete from WORDPRESS_POSTS_TABLE where BOOKMARK_IND = 'N'";

            }

            // Any failure of the row delete is only logged, so the image files may already be gone
            // while their rows remain.
            try {
                newDB.execSQL(blogDelete);
            } catch (Exception e) {
                Log.e(TAG, "deletion failed for messages " + e);
            }
        }
        // Closed whether or not any rows matched.
        deleteImage.close();
    }

}
