package com.eltenix.cheat.listener;

public interface TimeCallback
{
    /** The server's time in unix seconds. */
    void onTimeReceived(long time);
}
