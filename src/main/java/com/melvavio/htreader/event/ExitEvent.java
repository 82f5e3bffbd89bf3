/*
 * Carries one int flag, set by the constructor or setFlag. The no-argument constructor leaves it
 * at 0.
 */
package com.melvavio.htreader.event;

public class ExitEvent
{

    public int flag;

    public ExitEvent(int flag)
    {
        this.flag = flag;
    }

    public ExitEvent()
    {
    }

    public int getFlag()
    {
        return flag;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

}
