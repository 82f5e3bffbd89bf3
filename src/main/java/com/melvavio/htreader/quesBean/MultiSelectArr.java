/*
 * Adds no members to SelectArr; only the type itself differs.
 */
package com.melvavio.htreader.quesBean;

public class MultiSelectArr extends SelectArr {
}
