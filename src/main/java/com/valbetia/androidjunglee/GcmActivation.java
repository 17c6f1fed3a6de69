/*
 * Splash-style screen that waits for post data to be fetched in the background, then opens
 * MainActivity. When the device is online, onCreate posts a 3-second delayed task that fires the
 * retry button's click handler. That handler checks connectivity and Google Play services, sends
 * the FCM token if it has not been sent, and starts the post fetch when categories exist.
 * checkJsonDataFetch then polls the "getJsonDataFromUrl" preference every 3 seconds for about 30
 * seconds. Being offline or running out of time shows the retry button, which repeats the same
 * path.
 */
package com.valbetia.androidjunglee;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valbetia.androidjunglee.database.wordpressDBUtil.CategoryTableUtitlity;
import com.valbetia.androidjunglee.fcm.SendTokenOnAppOpen;
import com.valbetia.androidjunglee.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GcmActivation extends AppCompatActivity {
    SQLiteDatabase newDB;

    private static final String TAG = "GcmActivation";

    /**
     * Static and set in onCreate only when online; the delayed start simulates a tap only while
     * this is non-null.
     */
    public static String userotp;
    public static String usercountry;


    /**
     * Request code passed with the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    TextView txtViewMessage;
    ProgressBar mRegistrationProgressBar;
    Button btnTryAgain;

    /**
     * Shared by the delayed start and the polling loop. onCreate and each checkJsonDataFetch call
     * replace it with a new Handler, and onDestroy clears the instance the field holds at that
     * moment.
     */
    static Handler handler = new Handler();

    /**
     * Holds the flags sentTokenToServer, getJsonDataFromUrl and registrationComplete that drive
     * the flow between this screen and the fetch code.
     */
    SharedPreferences sharedPreferences;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm_activation);

        // Assigned before the click listener and the polling read it.
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());


        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        txtViewMessage = (TextView) findViewById(R.id.registration_message);
        btnTryAgain = (Button) findViewById(R.id.tryAgain);
        mRegistrationProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner drawable is tinted white.
        mRegistrationProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // Starting state: message shown, spinner and retry button hidden until onCreate picks the
        // online or offline path below.
        txtViewMessage.setText(R.string.registration_message5);
        btnTryAgain.setVisibility(View.GONE);
        mRegistrationProgressBar.setVisibility(View.GONE);

        // Created on the UI thread, so posted runnables may touch the views directly.
        handler = new Handler();


        // The retry path, which the delayed start below also triggers; each run sets the UI back
        // to the loading state before checking services and data.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops focus and hides the soft keyboard before work starts.
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                try {
                    if (!Utility
                            .isConnectingToInternet(getBaseContext())) {
                        Utility
                                .NonetworkToastMessage(getBaseContext());
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        btnTryAgain.setVisibility(View.VISIBLE);
                        // Height is set to wrap content so the longer error text is not clipped.
                        LayoutParams params = txtViewMessage.getLayoutParams();
                        params.height = LayoutParams.WRAP_CONTENT;
                        txtViewMessage.setLayoutParams(params);
                        txtViewMessage
                                .setText(R.string.token_error_message);
                        Log.d(TAG,
                                "inside if network not connected");
                    } else {
                        Log.d(TAG, "inside try");
                        txtViewMessage
                                .setText(R.string.registration_message5);
                        mRegistrationProgressBar
                                .setVisibility(View.VISIBLE);
                        btnTryAgain.setVisibility(View.GONE);

                        // A false result has already shown the Play services dialog or finished
                        // the activity; only the toast follows here.
                        if (checkPlayServices()) {
                            Log.d(TAG,
                                    "inside if checkPlayServices");

                            // The token is sent at most until the flag turns true, so later taps
                            // skip it.
                            boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);

                            if (sentToken == false) {
                                SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext());
                            }
                            // switch to MainActivity once the JSON data has been fetched
                            boolean getJsonData = sharedPreferences.getBoolean("getJsonDataFromUrl", false);
                            // When the JSON data is not yet flagged as fetched, the post fetch
                            // starts only if the category table has rows. The polling starts either
                            // way, so with zero categories it times out into the retry state.
                            if (getJsonData == false) {
                                // Locks on the interned TAG string, so threads that synchronize on
                                // the same literal cannot interleave the category count and the
                                // fetch start.
                                synchronized (TAG) {
                                    int numOfCategories = CategoryTableUtitlity.getNumberOfCategories(getApplicationContext()); // get number of categories.
                                    if (numOfCategories > 0) {
                                        CategoryTableUtitlity.QueryCategoryTableForIdPostFetch(getApplicationContext());  // to fetch all the posts and write to database.
                                    }
                                    checkJsonDataFetch();
                                }
                            } else {
                                // Data already fetched: the first poll, 3 seconds later, sees the
                                // flag and opens MainActivity.
                                checkJsonDataFetch();
                            }
                        } else {
                            Log.d(TAG,
                                    "inside else checkPlayServices");
                            Toast.makeText(GcmActivation.this,
                                    "Your device is not supported",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, so the views keep whatever state they had
                    // reached.
                    Log.e(TAG, "Exception " + e);

                }
            }
        });


        // Offline at launch: no automatic start; the user must tap retry.
        if (!Utility.isConnectingToInternet(getBaseContext())) {
            Utility.NonetworkToastMessage(getBaseContext());
            mRegistrationProgressBar.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.VISIBLE);
            LayoutParams params = txtViewMessage.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            txtViewMessage.setLayoutParams(params);
            txtViewMessage.setText(R.string.token_error_message);
            Log.d(TAG, "inside if network not connected");
        } else {
            mRegistrationProgressBar.setVisibility(View.VISIBLE);
            // Both are set before the delayed run reads userotp, which makes its null branch
            // unreachable from this path.
            usercountry = "India";
            userotp = "123456";

            // After 3000 ms the click handler runs as if tapped; if the activity is destroyed
            // first, onDestroy removes this callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (userotp != null) {
                            Log.d(TAG, " Inside run if");
                            // callOnClick invokes the listener even though the button is GONE.
                            btnTryAgain.callOnClick();
                        } else {
                            Log.d(TAG, " Inside run else");
                            LayoutParams params = txtViewMessage.getLayoutParams();
                            params.height = LayoutParams.WRAP_CONTENT;
                            txtViewMessage.setLayoutParams(params);
                            txtViewMessage.setText(R.string.token_error_message);
                            mRegistrationProgressBar.setVisibility(View.GONE);
                            btnTryAgain.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, " Exception " + e);
                    }
                }
            }, 3000);
        }

    }

    /**
     * Polls the preference flag on the UI thread. Example: with end = start + 30000 and a 3000 ms
     * step, checks land near 3 s, 6 s and so on; the first check past end shows the retry state,
     * so roughly ten checks run.
     */
    protected void checkJsonDataFetch() {
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The deadline is computed per call, so each retry tap gets a fresh 30-second window.
        final long end = System.currentTimeMillis() + 30 * 1000;
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "start = " + System.currentTimeMillis() + " end = " + end);

                boolean getJsonData = sharedPreferences.getBoolean("getJsonDataFromUrl", false);
                // Set by the fetch code once post data is written; true ends polling without
                // reposting.
                if (getJsonData == true) {
                    Log.d(TAG,
                            "lesser value intent called");
                    mRegistrationProgressBar
                            .setVisibility(View.GONE);
                    txtViewMessage.setVisibility(View.GONE);
                    // Recorded before leaving so other code can tell this screen has completed.
                    sharedPreferences.edit()
                            .putBoolean("registrationComplete", true).apply();

                    Intent intent = new Intent(GcmActivation.this, MainActivity.class);
                    GcmActivation.this.startActivity(intent);
                    GcmActivation.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    // Finishing removes this screen from the back stack, so back from MainActivity
                    // does not return here.
                    finish();
                } else {
                    // Losing the network stops the loop, because nothing is reposted on this
                    // branch.
                    if (!Utility.isConnectingToInternet(getBaseContext())) {
                        Utility.NonetworkToastMessage(getBaseContext());
                        mRegistrationProgressBar.setVisibility(View.GONE);
                        btnTryAgain.setVisibility(View.VISIBLE);
                        LayoutParams params = txtViewMessage.getLayoutParams();
                        params.height = LayoutParams.WRAP_CONTENT;
                        txtViewMessage.setLayoutParams(params);
                        txtViewMessage.setText(R.string.token_error_message);
                        Log.d(TAG, "inside if network not connected");
                    } else {
                        if (System.currentTimeMillis() <= end) {
                            Log.d(TAG, "inside else");
                            txtViewMessage.setText(R.string.registration_message5);
                            txtViewMessage.setVisibility(View.VISIBLE);
                            mRegistrationProgressBar.setVisibility(View.VISIBLE);
                            btnTryAgain.setVisibility(View.GONE);
                            // Reposts this same runnable, so only one polling chain exists per
                            // call.
                            handler.postDelayed(this, 3000);
                        } else {
                            // Deadline passed without data: polling stops and the retry button
                            // comes back.
                            mRegistrationProgressBar
                                    .setVisibility(View.GONE);
                            btnTryAgain.setVisibility(View.VISIBLE);
                            LayoutParams params = txtViewMessage
                                    .getLayoutParams();
                            params.height = LayoutParams.WRAP_CONTENT;
                            txtViewMessage.setLayoutParams(params);
                            txtViewMessage
                                    .setText(R.string.token_error_message);
                        }

                    }
                }
            }
        }, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change is answered by locking the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog; any
     * other error closes the activity. Both still return false.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, leaving pending callbacks to onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // the start tap and the polling are posted on handler; none may run for a closed screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
