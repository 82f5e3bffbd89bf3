/*
 * Static helpers that read and write cached chat users through the ORMLite DAO of the SqliteHelper
 * singleton. The lookups return null both when nothing matches and when a SQLException occurs, so
 * callers cannot tell the two apart. createOrUpdate relies on getByChatUserName to choose between
 * inserting and updating.
 */
package com.melvavio.htreader.live.cache;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class UserInfoCacheSvc {


    /**
     * Returns every row, an empty list when there are none, or null on a database error.
     */
    public static List<UserApiModel> getAllList(){
        Dao<UserApiModel, Integer> dao = SqliteHelper.getInstance().getUserDao();
        try {
            List<UserApiModel> users= dao.queryBuilder().query();
            return users;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserApiModel getByChatUserName(String openId){
        Dao<UserApiModel, Integer> dao = SqliteHelper.getInstance().getUserDao();
        try {
            // userName is the lookup key; queryForFirst gives the first matching row or null.
            UserApiModel user= dao.queryBuilder().where().eq("userName", openId).queryForFirst();
            return user;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static UserApiModel getById(long id){
        Dao<UserApiModel, Integer> dao = SqliteHelper.getInstance().getUserDao();
        try {
            UserApiModel user= dao.queryBuilder().where().eq("Id", id).queryForFirst();
            return user;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Inserts a user keyed by userName, or overwrites the nickname and image URL of the existing
     * one. It returns true only when the DAO reports at least one changed row, and false on zero
     * rows or a SQLException. A failed lookup also returns null, which leads to an insert.
     */
    public static boolean createOrUpdate(String userName,String nickName,String imgUrl){
        try {
            int rs=0;
            Dao<UserApiModel, Integer> dao = SqliteHelper.getInstance().getUserDao();
            UserApiModel ui=getByChatUserName(userName);
            if(ui==null){
                ui=new UserApiModel();
                ui.setUserName(userName);
                ui.setNickname(nickName);
                ui.setImageUrl(imgUrl);
                rs=dao.create(ui);
            }
            else
            {
                ui.setNickname(nickName);
                ui.setImageUrl(imgUrl);
                rs=dao.update(ui);
            }
            if(rs>0){
                Log.i("UserInfoCacheSvc","操作成功~");
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();

            Log.e("UserInfoCacheSvc","操作异常~");
        }
        return false;
    }


}
