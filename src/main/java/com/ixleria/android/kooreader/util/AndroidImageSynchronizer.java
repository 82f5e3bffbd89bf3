/*
 * Reads an image's bytes on the calling thread, then runs the follow-up action on the activity's
 * UI thread, where the data is already loaded.
 */
package com.ixleria.android.kooreader.util;

import android.app.Activity;

import com.ixleria.klibrary.core.image.ZLImageProxy;

public class AndroidImageSynchronizer implements ZLImageProxy.Synchronizer {
    private final Activity myActivity;

    public AndroidImageSynchronizer(Activity activity) {
        myActivity = activity;
    }

    @Override
    public void startImageLoading(ZLImageProxy image, Runnable postAction) {
        image.synchronize();
        myActivity.runOnUiThread(postAction);
    }
}
