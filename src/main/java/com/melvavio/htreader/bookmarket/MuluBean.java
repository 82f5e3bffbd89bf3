/*
 * Holds one table-of-contents node with its ids, label, child nodes and lock and expanded flags.
 */
package com.melvavio.htreader.bookmarket;

import java.util.List;

public class MuluBean {
    public String label;
    public String parentId;
    public List<MuluBean> children;
    public String id;
    public boolean isLocked;
    public boolean isExpanded;
}
