/*
 * Object with no state, so only its type is meaningful to receivers.
 */
package com.melvavio.htreader.event;

public class ReadTestpaperEvent
{

    public ReadTestpaperEvent()
    {
    }
}
