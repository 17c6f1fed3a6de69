package com.valbetia.androidjunglee;

import java.io.File;

/**
 * Picked by Robolectric in place of AppController. On a device nativeLibraryDir is set; Robolectric
 * leaves it null and Fresco's SoLoader fails, so it gets an empty folder here.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
