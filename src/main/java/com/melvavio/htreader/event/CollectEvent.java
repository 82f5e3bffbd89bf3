/*
 * Holds no data, so any receiver reacts purely to its class.
 */
package com.melvavio.htreader.event;

public class CollectEvent
{

    public CollectEvent()
    {
    }
}
