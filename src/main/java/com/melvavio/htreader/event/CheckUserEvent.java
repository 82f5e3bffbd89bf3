/*
 * Fieldless object whose only meaning is its type, built with no arguments.
 */
package com.melvavio.htreader.event;

public class CheckUserEvent
{

    public CheckUserEvent(){}
}
