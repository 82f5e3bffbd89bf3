/*
 * The empty subclass lets code written for one sign-in accept each list item unchanged.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * A page of ended sign-ins, each shaped like ClassSignDeatilInfo.Data.
 */
public class ClassSignListInfo extends BaseResp<List<ClassSignListInfo.Data>> {

    public static class Data extends ClassSignDeatilInfo.Data {
    }
}
