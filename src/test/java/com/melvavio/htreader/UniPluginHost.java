/*
 * Drives the app's uni-app modules with a bare Robolectric Activity as the page. The push module's
 * getRegistrationID is called twice: once before and once after the consent flag is written to the
 * page's preferences. The file-picker module's choose is answered once with a FileProvider URI of
 * a freshly written file and once as cancelled. Every call goes through call(), and the test then
 * waits on the one-slot array that call() returns. Those waits are not asserted, so a missing
 * answer only shows as a missing printed line.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import static org.robolectric.Shadows.shadowOf;

/**
 * The uni-app modules' example (not a test: surefire's default names don't match it; run it by name). It does
 * the host's part: reads the plug-in registration file, creates each module by its class name with an Activity
 * as its page's context, calls the modules as a page would and prints their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UniPluginHost {

    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, UniModule> modules = new HashMap<>();
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            // Expects an object whose nativePlugins array holds groups, each with a plugins array
            // of objects carrying class, name and type.
            for (Object group : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("nativePlugins")) {
                for (Object o : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) o;
                    // The class must be a UniModule with a public no-argument constructor, or the
                    // reflection or the cast throws and the run stops.
                    UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
                    module.mWXSDKInstance = new AbsSDKInstance(page);
                    modules.put(plugin.getString("name"), module);
                    System.out.println(plugin.getString("type") + " " + plugin.getString("name") + ": " + plugin.getString("class"));
                }
            }
        }

        UniModule push = modules.get("XSKTJPushModule");
        String[] before = call(push, "getRegistrationID", "getRegistrationID before consent");
        Screens.waitFor(() -> before[0] != null);
        // what the host's privacy dialog records when the user agrees
        page.getSharedPreferences("dcloud_privacy", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
        String[] after = call(push, "getRegistrationID", "getRegistrationID after consent");
        Screens.waitFor(() -> after[0] != null);

        UniModule picker = modules.get("XSKTFilePickerModule");
        File made = new File(page.getCacheDir(), "讲义.txt");
        Files.write(made.toPath(), "第一课 学而时习之".getBytes(StandardCharsets.UTF_8));
        // The authority must be one the app's FileProvider declares, and getUriForFile throws if
        // the cache directory is not among its paths.
        Intent picked = new Intent().setData(FileProvider.getUriForFile(page, "com.melvavio.htreader.fileProvider", made));
        String[] answer = call(picker, "choose", "choose");
        // choose must already have started an activity for result on the page; its request code is
        // handed back so the module can match the result.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        picker.onActivityResult(request.requestCode, Activity.RESULT_OK, picked);
        Screens.waitFor(() -> answer[0] != null);
        String[] cancelled = call(picker, "choose", "choose, cancelled");
        picker.onActivityResult(shadowOf(page).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> cancelled[0] != null);
    }

    /** Calls the module's method as a page does, with empty options; its callback prints the answer and keeps it. */
    private static String[] call(UniModule module, String method, String label) throws Exception {
        // A one-slot array lets the lambda store the answer; String.valueOf turns a null answer
        // into the text null, so the caller's wait still ends.
        String[] answer = new String[1];
        UniJSCallback callback = data -> {
            answer[0] = String.valueOf(data);
            System.out.println(label + ": " + answer[0]);
        };
        // Lookup needs a public method taking exactly (JSONObject, UniJSCallback), and an
        // exception thrown inside arrives wrapped in InvocationTargetException. The callback may
        // run after this returns, which is why callers wait on the slot.
        module.getClass().getMethod(method, JSONObject.class, UniJSCallback.class).invoke(module, new JSONObject(), callback);
        return answer;
    }
}
