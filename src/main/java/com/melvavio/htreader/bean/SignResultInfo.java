/*
 * data is a single object, and code is text, so leading zeros such as "0123" survive.
 */
package com.melvavio.htreader.bean;

/**
 * The class's current sign-in code.
 */
public class SignResultInfo extends BaseResp<SignResultInfo.Data> {

    public static class Data {
        public String code;

        public String getCode() {
            return code;
        }
    }
}
