/*
 * Saves a list of bookmarks as one JSON array string in the app's default shared preferences under
 * a caller-chosen key, and rebuilds the list from that string. Each bookmark becomes an object
 * with its title and a nested "pos" object holding paragraph, element and char indices, and the
 * reader expects exactly these field names. Each save replaces the whole list stored under the
 * key.
 */
package com.ixleria.android.kooreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixleria.klibrary.text.view.ZLTextFixedPosition;
import com.ixleria.kooreader.book.MyBookmark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataSave {

    public static void setDataList(Context context, String tag, List<MyBookmark> datalist) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            JSONArray array = new JSONArray();
            for (MyBookmark bmk : datalist) {
                JSONObject upjson = new JSONObject();
                upjson.put("title", bmk.getTitle());
                ZLTextFixedPosition pos = bmk.getPosition();
                JSONObject sub = new JSONObject();
                sub.put("ParagraphIndex", pos.getParagraphIndex());
                sub.put("ElementIndex", pos.getElementIndex());
                sub.put("CharIndex", pos.getCharIndex());

                upjson.put("pos", sub);

                array.put(upjson);
            }

            // commit writes synchronously before returning, overwriting any earlier list under
            // this key.
            preferences.edit().putString(tag, array.toString()).commit();
        } catch (JSONException e) {
            // On a JSON error nothing is written, so the previously stored list stays.
            e.printStackTrace();
        }

    }

    public static List<MyBookmark> getDataList(Context context, String tag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never saved or was cleared yields null, and the method then returns an
        // empty list.
        String value = sp.getString(tag, null);
        List<MyBookmark> datalist = new ArrayList<MyBookmark>();
        if (value != null) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    MyBookmark bmk = new MyBookmark();
                    JSONObject upjson = array.getJSONObject(i);
                    bmk.setTitle(upjson.getString("title"));
                    JSONObject sub = upjson.getJSONObject("pos");
                    ZLTextFixedPosition pos = new ZLTextFixedPosition(sub.getInt("ParagraphIndex"), sub.getInt("ElementIndex"),
                            sub.getInt("CharIndex"));
                    bmk.setPosition(pos);
                    datalist.add(bmk);
                }
            } catch (JSONException e) {
                // Bookmarks parsed before a bad entry are kept; if the third of five entries lacks
                // "pos", two are returned.
                e.printStackTrace();
            }

        }

        return datalist;
    }

    // 清除指定 key 下保存的书签
    public static void clearMarks(Context context, String tag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // After removal, getDataList returns an empty list for this key.
        sp.edit().remove(tag).commit();
    }

}
