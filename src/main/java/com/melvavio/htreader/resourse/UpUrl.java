/*
 * Adds no members to UrlData; only the type itself differs.
 */
package com.melvavio.htreader.resourse;

import com.melvavio.htreader.bean.UrlData;

public class UpUrl extends UrlData {
}
