/*
 * Container for the home page's data: a list of feature entries plus latest, recommended and
 * partner-school lists, with Feature and School as nested plain holders read by the home adapters.
 */
package com.melvavio.htreader.home;

import java.util.List;

/**
 * Function:              首页
 */
public class HomeData {
    /**
     * 特点
     * 优质出版
     */
    public List<Feature> feature;
    /*
     * 最新上架
     */
    public List<Book> latest;
    /*
     * 精品推荐
     */
    public List<Book> high_quality;
    /**
     * 合作学校
     */
    public List<School> partner_schools;

    public static class Feature {
        public String icon;
        public String title;
        public String content;
    }

    /**
     * 合作学校
     */
    public static class School {
        public String name;
        public String logo;
    }
}
