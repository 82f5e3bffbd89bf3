/*
 * Wraps a list of groups whose data lists reuse MemberInfo.Data, so one student record type serves
 * both responses.
 */
package com.melvavio.htreader.members;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * All students of a class, as data[0].data.
 */
public class AllMemberInfo extends BaseResp<List<AllMemberInfo.Group>> {

    public static class Group {
        public List<MemberInfo.Data> data;

        public List<MemberInfo.Data> getData() {
            return data;
        }
    }
}
