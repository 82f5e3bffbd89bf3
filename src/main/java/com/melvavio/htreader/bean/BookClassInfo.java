/*
 * Nests the class list inside Data, and the outer class has no fields of its own, so callers work
 * with Data and ClassItem directly. Both nested types implement Serializable, so they can be
 * written with Java serialization.
 */
package com.melvavio.htreader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A book's classes.
 */
public class BookClassInfo {

    public static class Data implements Serializable {
        public List<ClassItem> classList;

        public List<ClassItem> getClassList() {
            return classList;
        }

        public static class ClassItem implements Serializable {
            /**
             * bookId is kept as text here, unlike the int bookId in the other beans.
             */
            public String bookId;
            public int pkid;
            public String title;
            /** "1": closed. */
            public String status;

            public String getBookId() {
                return bookId;
            }

            public int getPkid() {
                return pkid;
            }

            public String getTitle() {
                return title;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
