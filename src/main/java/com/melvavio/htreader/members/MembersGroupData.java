/*
 * Response listing a class's groups. Each group gives its title, id, count, an exists flag and its
 * members as an ArrayList of Parcelable Member, a type that Bundle.putParcelableArrayList accepts
 * directly.
 */
package com.melvavio.htreader.members;

import com.melvavio.htreader.bean.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a class with their members; group 0 holds all members.
 */
public class MembersGroupData extends BaseResp<List<MembersGroupData.MemberGroup>> {

    public static class MemberGroup {
        public String title;
        public int count;
        public int groupId;
        /**
         * An int flag whose values are not defined here.
         */
        public int exists;
        public ArrayList<Member> data;

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getExists() {
            return exists;
        }

        public ArrayList<Member> getData() {
            return data;
        }
    }
}
