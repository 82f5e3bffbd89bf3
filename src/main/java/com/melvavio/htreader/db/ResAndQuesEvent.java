/*
 * Event value that carries one integer status.
 */
package com.melvavio.htreader.db;

public class ResAndQuesEvent {
    public int statu;

    public ResAndQuesEvent(int statu) {
        this.statu = statu;
    }
}
