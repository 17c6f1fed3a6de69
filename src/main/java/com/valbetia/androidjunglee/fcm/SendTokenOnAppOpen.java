/*
 * Uploads the push token kept in the database as a form POST to Config.REGISTER_TOKEN_URL and
 * records success in the "sentTokenToServer" preference. Nothing is sent when no token is stored,
 * and a failure only logs, leaving the preference as it was.
 */
package com.valbetia.androidjunglee.fcm;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valbetia.androidjunglee.AppController;
import com.valbetia.androidjunglee.Config;
import com.valbetia.androidjunglee.database.DBUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the stored push token to the app's token server and marks it sent.
 */
public class SendTokenOnAppOpen {

    private static final String TAG = "SendTokenOnAppOpen";

    public static void sendTokenOnAppOpen(Context c) {
        // The application context is kept so the callbacks hold no activity alive while the
        // request runs.
        final Context context = c.getApplicationContext();
        // Read once, before the request; the body carries this value even if a newer token is
        // stored meanwhile.
        final String token = DBUtility.QueryDBGetTokenValue(context);
        if (token == null) {
            Log.d(TAG, "no token stored");
            return;
        }
        AppController.getInstance().addToReqQueue(new StringRequest(Request.Method.POST, Config.REGISTER_TOKEN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("sentTokenToServer", true).apply();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "token not sent " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        }, TAG);
    }
}
