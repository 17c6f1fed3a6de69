package com.valbetia.androidjunglee;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part: Robolectric cannot load Fresco's Android native libraries, so Fresco is told
 * that native code is off and keeps image bytes in Java memory.
 */
@Implements(ImagePipelineExperiments.class)
public class NoNativeCode {
    @Implementation
    public boolean isNativeCodeDisabled() {
        return true;
    }
}
