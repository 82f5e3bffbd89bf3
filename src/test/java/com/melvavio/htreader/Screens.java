package com.melvavio.htreader;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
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
            client.newCall(new Request.Builder().url(server.url() + "/mobile_set_msg")
                    .post(new FormBody.Builder().add("to", phone).build()).build()).execute().close();
            String body = client.newCall(new Request.Builder().url(server.url() + "/api/xskt/v2/sms/login")
                    .post(new FormBody.Builder().add("mobile", phone).add("smsCode", server.smsCode(phone))
                            .add("role", role).build()).build()).execute().body().string();
            UserInfo user = new Gson().fromJson(new Gson().fromJson(body, JsonObject.class).get("data"), UserInfo.class);
            MyApp.instance.setUserInfo(user);
            return user;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts the form (with the session's apikey) to the local server, as the app would, and gives the JSON reply. */
    public static Map<String, Object> post(String path, Object... kv) {
        FormBody.Builder form = new FormBody.Builder().add("apikey", MyApp.API_KEY);
        for (int i = 0; i < kv.length; i += 2) form.add(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(LocalServer.start().url() + path)
                    .post(form.build()).build()).execute().body().string();
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock a second past the last taps utils.ClickUtil let through (its timers outlive a test's clock). */
    public static void tick() {
        long last = Math.max((long) ReflectionHelpers.getStaticField(ClickUtil.class, "lastClickTime"),
                (long) ReflectionHelpers.getStaticField(ClickUtil.class, "lastClickTime2"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(last - SystemClock.elapsedRealtime(), 0) + 1000));
    }

    /** Runs the main looper until the condition holds (answers arrive from the server on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> texts(View v, List<String> out) {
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
