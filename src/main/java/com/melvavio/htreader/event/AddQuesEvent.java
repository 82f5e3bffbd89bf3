/*
 * Carries a list of selected QuesData.DataBean items, set by the constructor or replaced through
 * setSelList.
 */
package com.melvavio.htreader.event;

import com.melvavio.htreader.exam.QuesData;

import java.util.List;

public class AddQuesEvent
{
    /**
     * Stored by reference, so later changes made through the sender's list show through here.
     */
    List<QuesData.DataBean> selList;

    public AddQuesEvent(List<QuesData.DataBean> selList) {
        this.selList = selList;
    }

    public void setSelList(List<QuesData.DataBean> list) {
        selList = list;
    }

    public List<QuesData.DataBean> getSelList() {
        return selList;
    }
}
