/*
 * Carries one public int tab, which stays 0 when the object is built without arguments.
 */
package com.melvavio.htreader.event;

public class MyEvent
{
    public int tab;

    public MyEvent()
    {
    }

    public MyEvent(int tab)
    {
        this.tab = tab;
    }
}
