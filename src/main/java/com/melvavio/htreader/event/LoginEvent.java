/*
 * No fields at all, so only its class carries meaning to receivers.
 */
package com.melvavio.htreader.event;

public class LoginEvent
{

    public LoginEvent()
    {
    }
}
