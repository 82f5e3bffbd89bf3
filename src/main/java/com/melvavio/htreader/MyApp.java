/*
 * Keeps the signed-in user in public static fields so any screen can read them, and mirrors the
 * UserInfo as JSON in the shared preferences. onCreate restores a saved session and then tracks
 * every created activity until it is destroyed, so exit can finish them all. setUserInfo and
 * logout update the static fields and the stored JSON together.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.request.RequestOptions;
import com.melvavio.htreader.bean.LoginInfo;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the signed-in user's session and the open activities.
 */
public class MyApp extends XSKTApplication {

    public static MyApp instance;
    public static SharedPreferences sp;
    public static String API_KEY = "";
    public static int USER_ID;
    public static String USER_NAME = "";
    public static String NICK_NAME = "";
    public static String USER_SEX = "";
    public static String USER_HEADER_IMAGE = "";
    public static String USER_EMAIL = "";
    public static String SNO = "";
    public static String USER_TYPE = "";
    public static String testPaperId = "";
    public static Map<Integer, Integer> resNumCache = new HashMap<>();
    public static Map<Integer, Integer> quesNumCache = new HashMap<>();
    public static RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_book_error).error(R.mipmap.icon_book_error);

    public UserInfo userInfo;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("htreader", MODE_PRIVATE);
        // A session is restored only when the stored JSON yields a UserInfo with an apikey;
        // otherwise the fields keep their empty defaults.
        UserInfo saved = GsonUtils.from(sp.getString("userInfo", null), UserInfo.class);
        if (saved != null && saved.apikey != null) {
            setUserInfo(saved);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Added on creation and removed on destruction, so the list holds only screens still
            // alive.
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    public static boolean isTeacher() {
        // True only when the saved user's first role is exactly "teacher".
        return "teacher".equals(USER_TYPE);
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
        // Nulls become empty strings for the key and the names; the image, email and sno values
        // are copied as they are and may be null.
        API_KEY = info.apikey == null ? "" : info.apikey;
        USER_ID = info.pkid;
        USER_NAME = info.username == null ? "" : info.username;
        NICK_NAME = info.nickname == null ? "" : info.nickname;
        USER_SEX = "" + info.sex;
        USER_HEADER_IMAGE = info.headImg;
        USER_EMAIL = info.email;
        SNO = info.sno;
        // Only the first role is kept; a null or empty roles list leaves USER_TYPE empty, which
        // isTeacher treats as not a teacher.
        USER_TYPE = info.roles == null || info.roles.isEmpty() ? "" : info.roles.get(0);
        // commit writes synchronously, so the session is stored before the method returns.
        sp.edit().putString("userInfo", GsonUtils.parse(info)).commit();
    }

    public void setUserInfo(LoginInfo info) {
        setUserInfo(info.data);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void logout() {
        userInfo = null;
        API_KEY = "";
        USER_ID = 0;
        USER_NAME = NICK_NAME = USER_SEX = USER_TYPE = "";
        USER_HEADER_IMAGE = USER_EMAIL = SNO = null;
        sp.edit().remove("userInfo").commit();
    }

    /** Closes every open screen. */
    public void exit() {
        // Loops over a copy so the list may change while screens finish.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            // An empty PackageInfo makes getApkVersionName give null and getApkVersionCode give 0.
            return new PackageInfo();
        }
    }

    public String getApkVersionName() {
        return packageInfo().versionName;
    }

    public int getApkVersionCode() {
        return packageInfo().versionCode;
    }

    public void startUpdateWebView(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from the application context rather than an activity needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
