/*
 * Plain holder that pairs a question id and type id with an array of answer strings; it has no
 * methods.
 */
package com.melvavio.htreader.quesBean;

/**
 * description：填空问题选择的答案
 */
public class FillValue {
    public String id;
    public String typeId;
    public String[] strArr;
}
