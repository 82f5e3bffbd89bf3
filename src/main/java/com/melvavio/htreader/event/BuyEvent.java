/*
 * Empty object with no fields, so receivers can react only to its type.
 */
package com.melvavio.htreader.event;

public class BuyEvent
{

    public BuyEvent()
    {
    }
}
