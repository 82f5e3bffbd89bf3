/*
 * No fields to read, so receivers distinguish it only by its type.
 */
package com.melvavio.htreader.event;

public class TrialEvent
{

    public TrialEvent(){}
}
