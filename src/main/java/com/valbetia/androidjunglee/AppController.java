/*
 * Sets up app-wide services: onCreate initializes Fresco and stores the instance that getInstance
 * returns, and one Volley queue, made on first use, is shared by every add and cancel call. Tagged
 * requests can be cancelled together through cancelPendingReq.
 */
package com.valbetia.androidjunglee;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;

public class AppController extends Application {
    private RequestQueue mRequestQueue;
    private static AppController mInstance;




    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getBaseContext());
        mInstance = this;

    }



    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getReqQueue() {

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            Log.d("REQUEST QUE", mRequestQueue.toString());
        }
        Log.d("REQUEST QUE", mRequestQueue.toString());
        return mRequestQueue;
    }

    public <T> void addToReqQueue(Request<T> req, String tag) {
        Log.d("AddToReqSt", req.toString());
        req.setTag(tag);
        getReqQueue().add(req);
    }

    public <T> void addToReqQueue(Request<T> req) {
        Log.d("AddToReq", req.toString());
        getReqQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, because the queue is then still null.
     */
    public void cancelPendingReq(Object tag) {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(tag);
            }
    }

}
