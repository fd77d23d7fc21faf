/*
 * The result type that OnTimeVerifyListener.onVerify receives, one of three values.
 */
package com.eltenix.cheat.consts;

public enum TimeStatus
{
    Valid, Forward, Rewind
}
