/*
 * Category tree of a book's resources. Each DataBean nests further DataBeans in subclass, so a
 * full walk needs recursion to any depth. Being Serializable lets a category be passed between
 * screens.
 */
package com.melvavio.htreader.resourse;

import com.melvavio.htreader.bean.BaseResp;

import java.io.Serializable;
import java.util.List;

/**
 * The resource categories of a book: {error, data:[DataBean]}; a category may hold sub-categories.
 */
public class ResCate extends BaseResp<List<ResCate.DataBean>> {

    public static class DataBean implements Serializable {
        public int pkid;
        public String cateTitle;
        public int bookType;
        public List<DataBean> subclass;

        public int getPkid() {
            return pkid;
        }

        public String getCateTitle() {
            return cateTitle;
        }

        public int getBookType() {
            return bookType;
        }

        public List<DataBean> getSubclass() {
            return subclass;
        }
    }
}
