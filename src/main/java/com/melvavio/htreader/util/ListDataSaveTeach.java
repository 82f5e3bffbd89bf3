/*
 * Stores and loads a List of UserData as JSON in MyApp.sp under a caller-chosen tag, with each
 * instance holding one editor created in its constructor.
 */
package com.melvavio.htreader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.bean.UserData;

import java.util.ArrayList;
import java.util.List;

public class ListDataSaveTeach {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ListDataSaveTeach(Context context) {
        preferences = MyApp.sp;
        // This editor is kept and reused for every setDataList call on the instance.
        editor = preferences.edit();
    }

    /**
     * 保存List
     *
     * @param tag
     */
    public void setDataList(String tag, List<UserData> datalist) {
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        Log.i("===strJson====", strJson);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * 获取List
     *
     * @param tag
     * @return
     */
    public List<UserData> getDataList(String tag) {
        List<UserData> datalist = new ArrayList();
        String strJson = preferences.getString(tag, null);
        // A missing tag yields an empty list, never null, from this branch.
        if (strJson == null) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<UserData>>() {
        }.getType());
        return datalist;
    }

    /**
     * 删除
     *
     * @param tag
     */
    public void clear(String tag) {
        // clear opens a fresh editor rather than the stored one; both paths commit synchronously.
        if (preferences != null) {
            preferences.edit().remove(tag).commit();
        }
    }
}
