/*
 * Gives the web layer the push registration ID, starting push only after privacy consent.
 * getRegistrationID initializes push through the application class. pollRegistrationID then checks
 * for an ID on the main thread every 500 ms, up to 21 checks over about 10 seconds. Replies are 0
 * with the ID, -2 without consent, and -1 if no ID arrives.
 */
package com.melvavio.htreader.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.melvavio.htreader.XSKTApplication;

import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class XSKTJPushModule extends UniModule {
    /**
     * Main-looper handler, so delayed retries run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @UniJSMethod(uiThread = true)
    public void getRegistrationID(JSONObject options, final UniJSCallback callback) {
        Context context = mWXSDKInstance == null ? null : mWXSDKInstance.getContext();
        if (!XSKTApplication.initializePushAfterConsent(context)) {
            reply(callback, -2, "");
            return;
        }
        pollRegistrationID(context.getApplicationContext(), callback, 20);
    }

    private void pollRegistrationID(
        Context context, UniJSCallback callback, int attemptsLeft
    ) {
        // Consent is checked again on each retry, so consent withdrawn during polling ends with
        // -2.
        if (!SDK.isAgreePrivacy(context)) {
            reply(callback, -2, "");
            return;
        }
        String id = JPushInterface.getRegistrationID(context);
        if (id != null && !id.isEmpty()) {
            reply(callback, 0, id);
            return;
        }
        if (attemptsLeft > 0) {
            handler.postDelayed(() -> pollRegistrationID(context, callback, attemptsLeft - 1), 500);
            return;
        }
        reply(callback, -1, "");
    }

    private void reply(UniJSCallback callback, int code, String id) {
        if (callback == null) return;
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("registrationID", id);
        callback.invoke(result);
    }
}
