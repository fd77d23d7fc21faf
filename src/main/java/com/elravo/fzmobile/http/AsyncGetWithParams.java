/*
 * Runnable that passes a URL and query parameters, with no headers, to HttpManager.dispatchGet;
 * getAsyncWithParams queues it on the manager's pool, where both the request and the callback run.
 */
package com.elravo.fzmobile.http;

import java.util.List;

class AsyncGetWithParams implements Runnable  {
    final HttpManager manager;
    private final String url;
    private final HttpCallback callback;
    private final List<UrlParameter> params;

    AsyncGetWithParams(HttpManager manager, String url, HttpCallback callback, List<UrlParameter> params) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        manager.dispatchGet(url, callback, params, null);
    }
}
