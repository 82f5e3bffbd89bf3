/*
 * Holds one message string fixed at construction, with a getter but no setter.
 */
package com.melvavio.htreader.event;

public class SingleChoiceEvent
{

    private String message;

    public String getMessage()
    {
        return message;
    }

    public SingleChoiceEvent(String message)
    {
        this.message = message;
    }
}
