/*
 * Wraps one long time; read it as getData().getTime(), guarding against null data.
 */
package com.melvavio.htreader.bean;

public class ServerTime extends BaseResp<ServerTime.Data> {

    public static class Data {
        public long time;

        public long getTime() {
            return time;
        }
    }
}
