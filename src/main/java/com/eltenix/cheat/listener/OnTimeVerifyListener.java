/*
 * Receives the TimeStatus of a time check through onVerify.
 */
package com.eltenix.cheat.listener;

import com.eltenix.cheat.consts.TimeStatus;

public interface OnTimeVerifyListener
{
    void onVerify(TimeStatus status);
}
