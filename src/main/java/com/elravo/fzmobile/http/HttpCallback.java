package com.elravo.fzmobile.http;

/**
 * Called on a pool thread by the async HttpManager requests.
 */
public interface HttpCallback {
    void onSuccess(HttpResult result);

    void onError(HttpResult result);
}
