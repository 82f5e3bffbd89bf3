/*
 * Starts the app with push data collection switched off, and turns push on only once privacy
 * consent is recorded. A static flag guarded by the class lock makes that setup run at most once
 * per process, while later calls still report success.
 */
package com.melvavio.htreader;

import android.content.Context;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import io.dcloud.application.DCloudApplication;
import io.dcloud.feature.internal.sdk.SDK;

public class XSKTApplication extends DCloudApplication {
    private static boolean pushInitialized;

    @Override
    public void onCreate() {
        // Collection stays off until initializePushAfterConsent runs.
        JCollectionAuth.setAuth(this, false);
        super.onCreate();
        Log.i("XSKTPrivacy", "Push collection disabled; waiting for consent and login");
    }

    public static synchronized boolean initializePushAfterConsent(Context context) {
        if (context == null || !SDK.isAgreePrivacy(context)) return false;
        if (!pushInitialized) {
            JCollectionAuth.setAuth(context.getApplicationContext(), true);
            JPushInterface.setDebugMode(false);
            JPushInterface.init(context.getApplicationContext());
            pushInitialized = true;
            Log.i("XSKTPrivacy", "Push initialized after privacy consent");
        }
        return true;
    }
}
