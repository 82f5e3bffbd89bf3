/*
 * children nests further Category objects, so the tree can be any depth.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * A book category with its sub-categories.
 */
public class Category {
    public int id;
    public String categoryTitle;
    public List<Category> children;
}
