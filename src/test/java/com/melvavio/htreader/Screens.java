/*
 * Helpers for Robolectric tests that talk to an in-process LocalServer over real HTTP with OkHttp
 * and then read the results off the view tree. signIn, post, sessionPost and call build form
 * bodies and parse the JSON replies. sessionPost and call add MyApp.API_KEY, so they act as
 * whoever signIn last stored on MyApp.instance. settle and waitFor pump the main looper while
 * server answers arrive on OkHttp's threads, and nextTap and freshFileProvider reset static state
 * that survives from one test to the next. Any IOException is rethrown as an AssertionError, so a
 * failed request fails the test.
 */
package com.melvavio.htreader;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.utils.ClickUtil;

import org.robolectric.shadows.ShadowSystemClock;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import com.zhy.http.okhttp.OkHttpUtils;

import localserver.LocalServer;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: sign in, wait for the local server's answers, and read what a screen shows. */
public class Screens {

    /** Signs the phone in (making the account with the role when new) through the server's SMS login, as the app's session. */
    public static UserInfo signIn(String phone, String role) {
        LocalServer server = LocalServer.start();
        OkHttpClient client = new OkHttpClient();
        try {
            // The server has to issue a code for the phone before the login request, or
            // server.smsCode(phone) has nothing to give. This response is closed straight away
            // because its body is not used.
            client.newCall(new Request.Builder().url(server.url() + "/mobile_set_msg")
                    .post(new FormBody.Builder().add("to", phone).build()).build()).execute().close();
            String body = client.newCall(new Request.Builder().url(server.url() + "/api/xskt/v2/sms/login")
                    .post(new FormBody.Builder().add("mobile", phone).add("smsCode", server.smsCode(phone))
                            .add("role", role).build()).build()).execute().body().string();
            // The reply is parsed twice: first into a JsonObject to pick out its "data" member,
            // then that member into UserInfo.
            UserInfo user = new Gson().fromJson(new Gson().fromJson(body, JsonObject.class).get("data"), UserInfo.class);
            // Once the user is stored on the app, screens and apikey-carrying calls act as this
            // account.
            MyApp.instance.setUserInfo(user);
            return user;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts the form to the local server as a client of its own would, and gives the JSON answer. */
    public static JsonObject post(String path, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        // params is read as name, value pairs, so ("id", "4") adds id=4. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(LocalServer.start().url() + path)
                    .post(form.build()).build()).execute().body().string();
            return new Gson().fromJson(body, JsonObject.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts the form (with the session's apikey) to the local server, as the app would, and gives the JSON reply. */
    public static Map<String, Object> sessionPost(String path, Object... kv) {
        FormBody.Builder form = new FormBody.Builder().add("apikey", MyApp.API_KEY);
        // String.valueOf lets callers pass numbers as values, so kv ("bookId", 2) sends bookId=2.
        for (int i = 0; i < kv.length; i += 2) form.add(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(LocalServer.start().url() + path)
                    .post(form.build()).build()).execute().body().string();
            // LONG_OR_DOUBLE keeps whole numbers as Long rather than Gson's default Double, so a
            // reply of 2 reads back as 2L, not 2.0.
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts to a server endpoint as the signed-in user (apikey added) and gives its JSON answer, for setting up data. */
    public static JsonObject call(String path, String... params) {
        // Copies params behind an apikey pair, so ("id", "4") becomes ("apikey", key, "id", "4"),
        // and sends the result through post.
        String[] all = new String[params.length + 2];
        all[0] = "apikey";
        all[1] = MyApp.API_KEY;
        System.arraycopy(params, 0, all, 2, params.length);
        return post(path, all);
    }

    /** Lets the next tap through utils.ClickUtil, whose static timers outlive a test while the clock starts again each test. */
    public static void nextTap() {
        // Moving the shadow clock on by one second takes it past any tap window measured on that
        // clock. Zeroing both fields then drops the tap times that earlier tests left behind.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        try {
            for (String name : new String[]{"lastClickTime", "lastClickTime2"}) {
                Field field = ClickUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                // A null target addresses the static field. If either field is missing or not a
                // long, the exception becomes an AssertionError.
                field.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app's requests still in flight and delivers their answers, so none reaches the next test. */
    public static void settle() {
        Dispatcher requests = OkHttpUtils.client.dispatcher();
        // Both running and queued calls have to reach zero. The boolean result is ignored, so
        // after the 10-second limit settle carries on anyway.
        waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        // One more drain delivers the callbacks that the last finished calls posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive from the server on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall-clock time and returns false, which callers pass to
        // assertTrue.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The looper is drained before each check so that callbacks posted from the server's
            // answers have run. The rounds are spaced 20 ms apart.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false, just like a timeout.
                return false;
            }
        }
        return false;
    }

    /** FileProvider caches its roots statically, but each test has its own data folder: forget the old roots. */
    public static void freshFileProvider() {
        // Reflection reads the private static sCache map. Clearing it makes FileProvider rebuild
        // its roots against the current data folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> texts(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree. TextViews with empty
        // text add nothing, and the walk is depth-first, so a parent's text comes before its
        // children's.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
