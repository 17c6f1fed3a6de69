/*
 * Gathers static helpers used across the screens: connection checks that read the active network,
 * formatting of dates and padded names, and an image downloader that saves a fetched picture to
 * app-private storage for later lookup with isfileExist. Each method works from its arguments
 * alone; the only lasting effect is the file callFresco writes.
 */
package com.valbetia.androidjunglee.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Network checks, small text helpers and the image file cache shared by the screens.
 */
public class Utility {

    private static final String TAG = "Utility";

    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // No connectivity service or no active network counts as offline.
        return info != null && info.isConnected();
    }

    public static void NonetworkToastMessage(Context context) {
        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Connected over Wi-Fi, or over a mobile network of 3G speed or more.
     */
    public static boolean isFastInternet(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected())
            return false;
        // Wi-Fi always counts as fast, whatever its speed.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        // Any network type other than Wi-Fi or mobile counts as slow.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return false;
        // Only the listed mobile kinds count as fast; GPRS, EDGE and unknown subtypes fall to
        // default and return false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; the callers above treat
        // both as no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isfileExist(Context context, String name) {
        // Looks only in the app's private files dir, where callFresco writes; getFileStreamPath
        // rejects a name that contains a path separator.
        return context.getFileStreamPath(name).exists();
    }

    /**
     * Date as shown under a post title, e.g. "17 Dec 2026". Empty when the date could not be parsed.
     */
    public static String setDateString(Date date) {
        if (date == null)
            return "";
        // The month name follows the device's default locale, so the example reads differently in
        // other languages.
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }

    /**
     * Pads the name with n spaces, half before and half after it.
     */
    public static String setSpace(String name, int n) {
        // For n = 5, i = 0 and 1 are below n / 2 = 2, giving two spaces before and three after:
        // "ab" becomes "  ab   ". An odd n puts the extra space after; n of 0 or less adds none.
        StringBuilder before = new StringBuilder();
        StringBuilder after = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i < n / 2)
                before.append(' ');
            else
                after.append(' ');
        }
        return before + name + after;
    }

    /**
     * Fetches the image through Fresco's pipeline and stores its bytes in the files dir as
     * "img" + the URL with every '/' turned into 'a', the name DetailActivity looks for.
     */
    public static void callFresco(Uri uri, final Context context, String imgURL) {
        // For the URL a/b/c.png this gives imgaabac.png; only '/' is replaced, so other characters
        // of the URL stay in the name.
        final String imgName = "img" + imgURL.replace('/', 'a');
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequest.fromUri(uri), context);
        // callFresco returns before the file exists; CallerThreadExecutor runs these callbacks on
        // the thread that delivers the result.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                // With no result there is nothing to write, so no file is created.
                if (ref == null)
                    return;
                try (InputStream in = new PooledByteBufferInputStream(ref.get());
                     FileOutputStream out = context.openFileOutput(imgName, Context.MODE_PRIVATE)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the data; the loop also stops on a read of 0.
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                } catch (Exception e) {
                    Log.e(TAG, "image not saved " + e);
                } finally {
                    // The reference holds pooled memory that must be released whether or not the
                    // copy succeeded; closeSafely also accepts null.
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // A failed fetch only logs and writes no file.
                Log.e(TAG, "image fetch failed " + dataSource.getFailureCause());
            }
        }, CallerThreadExecutor.getInstance());
    }
}
