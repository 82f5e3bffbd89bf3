/*
 * Pairs an int request id with a path string. The constructor takes reqId first and then path, the
 * reverse of the field order, and both can be changed through setters.
 */
package com.melvavio.htreader.event;

public class PickImage
{
    String path;
    int reqId;

    public PickImage(int reqId, String path){
        this.path = path;
        this.reqId = reqId;
    }
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getReqId() {
        return reqId;
    }

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }
}
