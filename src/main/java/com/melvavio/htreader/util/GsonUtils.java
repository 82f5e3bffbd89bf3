/*
 * Wraps one shared Gson instance for JSON conversion: the from overloads log the raw JSON with the
 * target type and return null for null input or any parse failure, while parse serialises an
 * object.
 */
package com.melvavio.htreader.util;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    static Gson gson = new Gson();

    public static Gson getGson(){
        return gson;
    }

    /**
     * 将json字符串转成实体类
     *
     * @param json
     * @return object
     */
    public static <T> T from(String json, Class<T> cls) {
        if (json == null) return null;
        Log.i("cyd", "response:\n" + cls.getSimpleName() + ":" + json);
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将json字符串转成实体类
     *
     * @param json
     * @param type
     * @return object
     */
    public static <T> T from(String json, Type type) {
        if (json == null) return null;
        Log.i("cyd", "response:\n" + type.toString() + ":" + json);
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将实体类转成json
     *
     * @param object
     * @return json字符串
     */
    public static String parse(Object object) {
        return gson.toJson(object);
    }

}
