/*
 * Receives a sent request's Response through OnSend.
 */
package com.eltenix.core.network;

public interface OnRequestSend {
    void OnSend(Response response);
}
