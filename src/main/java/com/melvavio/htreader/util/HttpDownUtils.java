/*
 * Builds the book download URL from Const.mUrl, appending fileName and apikey as query parameters
 * without encoding them.
 */
package com.melvavio.htreader.util;

import com.melvavio.htreader.Const;

public class HttpDownUtils {
    private static String url = Const.mUrl + "/api/book/download?fileName=";

    public static String getUrl(String fileName, String apikey){
        return url + fileName + "&apikey=" + apikey;
    }
}
