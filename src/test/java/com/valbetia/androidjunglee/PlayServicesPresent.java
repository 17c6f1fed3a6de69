package com.valbetia.androidjunglee;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Play Services: Robolectric has no Play Store, so the real library answers
 * SERVICE_INVALID unless a test applies this shadow.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesPresent {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
