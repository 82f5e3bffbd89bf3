/*
 * Tree node for an exam outline; childs holds nested nodes of this type.
 */
package com.melvavio.htreader.bean;

import java.util.List;

public class WebExam {
    public int id;
    public int parentId;
    public int index;
    public String title;
    public int status;
    public List<WebExam> childs;
}
