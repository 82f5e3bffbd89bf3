/*
 * Only pkid is mapped; it reads 0 if the answer omits it, since it is a primitive int.
 */
package com.melvavio.htreader.bean;

/**
 * A student's answer record in a responder round.
 */
public class IsResponderInfo extends BaseResp<IsResponderInfo.Data> {

    public static class Data {
        public int pkid;

        public int getPkid() {
            return pkid;
        }
    }
}
