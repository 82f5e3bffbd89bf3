/*
 * Serializable set of six int values, one per question-type group, named after the first six
 * TitleType constants; any value not set stays 0.
 */
package com.melvavio.htreader.quesBean;

import java.io.Serializable;

public class ScoreTotal implements Serializable {
    private int selectArr;
    private int multiSelectArr;
    private int checkArr;
    private int setValueArr;
    private int valueArr;
    private int qAArr;


    public int getSelectArr() {
        return selectArr;
    }

    public void setSelectArr(int selectArr) {
        this.selectArr = selectArr;
    }

    public int getMultiSelectArr() {
        return multiSelectArr;
    }

    public void setMultiSelectArr(int multiSelectArr) {
        this.multiSelectArr = multiSelectArr;
    }

    public int getCheckArr() {
        return checkArr;
    }

    public void setCheckArr(int checkArr) {
        this.checkArr = checkArr;
    }

    public int getSetValueArr() {
        return setValueArr;
    }

    /**
     * Mind the names: setSetValueArr writes the setValueArr field, while setValueArr writes
     * valueArr.
     */
    public void setSetValueArr(int setValueArr) {
        this.setValueArr = setValueArr;
    }

    public int getValueArr() {
        return valueArr;
    }

    public void setValueArr(int valueArr) {
        this.valueArr = valueArr;
    }

    public int getqAArr() {
        return qAArr;
    }

    public void setqAArr(int qAArr) {
        this.qAArr = qAArr;
    }
}
