/*
 * Creates and opens the app's SQLite database "AndroidJungleeDB" at schema version 1, shared
 * through a singleton from getInstance. On first creation, createDatabase makes the posts,
 * category, registration, message and notification tables, seeds the category rows and a welcome
 * message, and then records a "databaseCreated" flag in the default shared preferences. Each
 * create method catches and logs its own exceptions, so a failure in one does not stop the ones
 * after it. The static currentContext is set by the constructor and is read when the app name and
 * preferences are needed during creation.
 */
package com.valbetia.androidjunglee.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbetia.androidjunglee.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; when a stored database has a lower version, onUpgrade runs with
     * that old version.
     */
    public static final int version= 1;
    private static DBHelper sInstance;
    /**
     * Set by every constructor call; through getInstance it holds the application context, and it
     * is read by checkDatabase and Create_Message_Table.
     */
    public static Context currentContext;
    public String DBPath;
    private static String Dbname = "AndroidJungleeDB";

    public DBHelper(Context context) {
        super(context, Dbname, null, version);
        currentContext = context;
        Log.d(TAG, "check dbhelper");
    }

    /**
     * Synchronized so that two first calls racing on different threads still create a single
     * helper; once created, later context arguments are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase newDB) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, on the
        // first getWritableDatabase or getReadableDatabase call.
        createDatabase(newDB);
        Log.d(TAG, "db create successful");
    }

    @Override
    public void onUpgrade(SQLiteDatabase newDB, int oldVersion, int newVersion) {
        Log.d(TAG, "db upgrade successful");
        Log.d(TAG, "version old: " + oldVersion);
        Log.d(TAG, "version new: " + newVersion);
    UpdateDb(oldVersion,newDB);
    }

    public void UpdateDb(int oldVersion,SQLiteDatabase newDB) {
        // Dispatches on the stored version: only version 1 has a step, and each case breaks, so no
        // steps run in sequence.
        switch (oldVersion) {
            case 1:
                UpgradeDBVersion0To1(newDB);
            break;
            default:
                break;
        }
    }

    private void UpgradeDBVersion0To1(SQLiteDatabase newDB) {

    }
    /*checkDatabase records in the preferences that the database has been created*/

    private static final String TAG = "DBHelper";
    private void checkDatabase() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentContext);
        // apply writes the flag asynchronously; createDatabase calls this last, after every table
        // creator has returned, whether or not each one succeeded.
        sharedPreferences.edit().putBoolean("databaseCreated", true).apply();

    }

    /*NOTIFICATION_STATUS TABLE TO STORE RECEIVED NOTIFICATIONS*/
    private void Create_Notification_Status_Table(SQLiteDatabase newDB){

        String createNotificationStatusTable = null;
        try {

            // IF NOT EXISTS makes this statement a no-op when the table is already present.
            createNotificationStatusTable = "CREATE TABLE IF NOT EXISTS NOTIFICATION_STATUS(CAT_ID INT(3), MSG_ID INT(3),NOTIFICATION_TEXT VARCHAR,DETAIL_NOTIFICATION VARCHAR, DATETIME_RECVD DATETIME);";
            newDB.execSQL(createNotificationStatusTable);
            Log.d(TAG, "createNotificationStatusTable created");
        }
        catch (Exception e) {
            Log.e(TAG, "createNotificationStatusTable not created" + e);
        }
    }

    /* MESSAGE TABLE, SEEDED WITH A WELCOME MESSAGE */
    public void Create_Message_Table(SQLiteDatabase newDB) {

        String createMessageTable = null;
        try {
            String SystemTime = null;
            // The zero-padded, year-first pattern makes string order match time order, which
            // QueryDBMessage relies on when it sorts by DATETIME_SENT.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            SystemTime = sdf.format(c.getTime());
            String APP_NAME = currentContext.getResources().getString(R.string.app_name);
            // READ_FLAG and SERVER_READ_FLAG default to 1, so the welcome row inserted below
            // starts with both flags at 1; DBUtility counts READ_FLAG = 1 rows as unread.
            createMessageTable = "CREATE TABLE IF NOT EXISTS MESSAGES (ID INTEGER PRIMARY KEY AUTOINCREMENT,MSG_SYSTEM_ID INT, READ_FLAG INT(1) DEFAULT 1, DESCRIPTION VARCHAR, DATETIME_SENT DATETIME, SERVER_READ_FLAG INT(1) DEFAULT 1);";
            newDB.execSQL(createMessageTable);
            String welcomeMessage = "INSERT INTO MESSAGES(MSG_SYSTEM_ID, DESCRIPTION, DATETIME_SENT) VALUES(11, 'Welcome to " + APP_NAME + " app.', '" + SystemTime + "')";
            newDB.execSQL(welcomeMessage);
            Log.d(TAG, "createMessageTable created");
        } catch (Exception e) {
            Log.e(TAG, "createMessageTable not created" + e);
        }
    }

        /*USER_REGISTRATION_TABLE*/

    public void Create_Registration_Table(SQLiteDatabase newDB) {

        String createRegistrationTable = null;
        try {
            // PHONE_NUMBER is the key, but DBUtility.UpdateTokenValue can insert a row that has
            // only TOKEN set.
            createRegistrationTable = "CREATE TABLE IF NOT EXISTS REGISTERED_USER_INFORMATION(FULL_NAME TEXT, PHONE_NUMBER TEXT PRIMARY KEY, OTP INTEGER, TOKEN TEXT)";
            newDB.execSQL(createRegistrationTable);
            Log.d(TAG, "Registration table created");
        } catch (Exception e) {
            Log.e(TAG, "Registration table not created " + e);
        }
    }

    /*CREATING FOR WORDPRESS JSON POST */
    public void Create_WordPress_Posts_Table(SQLiteDatabase newDB) {

        String createWordpressTable = null;
        try{
            // BOOKMARK_IND defaults to 'N' and CATEGORY_ID ties each post to a row of the category
            // table; TabsPagerAdapter reads these columns by name when a post is opened.
            createWordpressTable = "CREATE TABLE IF NOT EXISTS WORDPRESS_POSTS_TABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, AUTHOR VARCHAR, POSTED_DATE DATETIME,TITLE VARCHAR, DESCRIPTION VARCHAR,BOOKMARK_IND VARCHAR DEFAULT 'N', MSG_ID INTEGER, IMG_PID INTEGER, IMG_URL VARCHAR, POST_URL VARCHAR, CATEGORY_ID INT);";
            newDB.execSQL(createWordpressTable);
            Log.d(TAG, "USER_WORDPRESS table successfully created ");
        }catch(Exception e){
            Log.e(TAG, "USER_WORDPRESS table not successfully created " + e);
        }
    }
    /* temp Category table*/
    public void Create_Temp_Category_Table(SQLiteDatabase newDB) {

        String createCategoryTable = null;
        try{
            createCategoryTable = "CREATE TABLE IF NOT EXISTS TEMPORARY_WORDPRESS_CATEGORY_TABLE (ID INTEGER, CATEGORY_ID INTEGER PRIMARY KEY, CATEGORY_NAME VARCHAR);";
            newDB.execSQL(createCategoryTable);
            String insertCategoryTable = null;
            // The seed rows go into WORDPRESS_CATEGORY_TABLE, not the table created above, so that
            // table must already exist. CATEGORY_ID is its primary key, so a repeated seed throws
            // on the first duplicate, and the catch logs the error and skips the remaining
            // inserts.
            insertCategoryTable = "INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_NAME) VALUES(0, 0, 'All Posts')";
            newDB.execSQL(insertCategoryTable);

            insertCategoryTable = "INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_NAME) VALUES(1, 76, 'News')";

            newDB.execSQL(insertCategoryTable);

            insertCategoryTable = "INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_NAME) VALUES(2, 21, 'Apps')";
            newDB.execSQL(insertCategoryTable);

            insertCategoryTable = "INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_NAME) VALUES(3, 87, 'Reviews')";
            newDB.execSQL(insertCategoryTable);

            insertCategoryTable = "INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_NAME) VALUES(4, 49, 'Best Phones')";
            newDB.execSQL(insertCategoryTable);

            insertCategoryTable = "INSERT INTO WORDPRESS_CATEGORY_TABLE(ID, CATEGORY_ID, CATEGORY_NAME) VALUES(5, 174, 'Deals')";
            newDB.execSQL(insertCategoryTable);




            Log.d(TAG, "TEMP_CATEGORY_TABLE table successfully created ");
        }catch(Exception e){
            Log.e(TAG, "TEMP_CATEGORY_TABLE table not successfully created " + e);
        }
    }
    /*Category table*/
    public void Create_Category_Table(SQLiteDatabase newDB) {

        String createCategoryTable = null;
        try{
            // CATEGORY_ID as primary key allows each category to appear only once.
            createCategoryTable = "CREATE TABLE IF NOT EXISTS WORDPRESS_CATEGORY_TABLE (ID INTEGER, CATEGORY_ID INTEGER PRIMARY KEY, CATEGORY_NAME VARCHAR);";
            newDB.execSQL(createCategoryTable);
            Log.d(TAG, "CATEGORY_TABLE table successfully created ");
        }catch(Exception e){
            Log.e(TAG, "CATEGORY_TABLE table not successfully created " + e);
        }
    }

    protected void createDatabase(SQLiteDatabase newDB) {
        // Create_Category_Table must run before Create_Temp_Category_Table, because the latter
        // inserts the seed categories into the table the former creates.
        Create_WordPress_Posts_Table(newDB);
        Create_Category_Table(newDB);
        Create_Temp_Category_Table(newDB);
        Create_Registration_Table(newDB);
        Create_Message_Table(newDB);
        Create_Notification_Status_Table(newDB);
        checkDatabase();
    }

}
