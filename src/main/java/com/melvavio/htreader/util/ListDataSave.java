/*
 * Keeps answer records in the app's shared preferences, MyApp.sp, by serialising a List of
 * AnswerData to JSON under a tag key and reading it back; clear removes that key.
 * getAnswerDataById finds the record for a question in an in-memory list and adds a new one when
 * none exists, so the list can then be saved with setDataList.
 */
package com.melvavio.htreader.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.quesBean.AnswerData;
import com.melvavio.htreader.quesBean.FillValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListDataSave {

    public static List<FillValue> fillValueList = new ArrayList();
    public static List<AnswerData> answerList = new ArrayList<AnswerData>();

    /**
     * 删除用户答案记录
     * @param userId 用户标识
     */
    public static void clear(String userId) {
            // commit writes synchronously, so the key is gone before this returns.
            MyApp.sp.edit().remove(userId).commit();
    }

    /**
     * 保存用户答案
     */
    public static void setDataList(String tag, List<AnswerData> datalist) {
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        MyApp.sp.edit().putString(tag, strJson).commit();
    }

    /**
     * 获取用户的答案记录
     * @param tag
     * @return
     */
    public static List<AnswerData> getDataList(String tag) {
        String strJson = MyApp.sp.getString(tag, null);
        if (null == strJson) {
            // A missing key gives a new empty list rather than null.
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        List<AnswerData> dataList = gson.fromJson(strJson, new TypeToken<List<AnswerData>>() {}.getType());
        return dataList;
    }

    /**
     * Universal function, it can get different QuesType id bean
     * @param answerList QuesType data list
     * @param quesId QuesType id
     * @param typeId QuesType typeId
     * @return AnswerData object
     */
    public static AnswerData getAnswerDataById(List<AnswerData> answerList, String quesId, String typeId) {

        Iterator iterator = answerList.iterator();
        AnswerData answer = null;
        while (iterator.hasNext()) {
            AnswerData item = (AnswerData) iterator.next();
            // Matching uses quesId alone, and typeId is only set on a newly created record; a
            // stored item with a null quesId throws here.
            if (item.getQuesId().equals(quesId)) {
                answer = item;
                break;
            }
        }
        if (answer == null) {
            answer = new AnswerData();
            answer.setQuesId(quesId);
            answer.setTypeId(typeId);
            // The new record is appended to the caller's list, so a lookup also changes that list.
            answerList.add(answer);
        }
        return answer;
    }

}
