/*
 * Adds no members to ValueArr; only the type itself differs.
 */
package com.melvavio.htreader.quesBean;

public class CheckArr extends ValueArr {
}
