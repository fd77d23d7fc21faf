/*
 * Runnable for HttpManager.getRawAsyncWithParams: on a pool thread it calls dispatchGetRaw with
 * the stored query parameters, giving a result with an empty body string and an unread response
 * entity.
 */
package com.elravo.fzmobile.http;

import java.util.List;

class AsyncLightGetWithParams implements Runnable  {
    final HttpManager manager;
    private final String url;
    private final HttpCallback callback;
    private final List<UrlParameter> params;

    AsyncLightGetWithParams(HttpManager manager, String url, HttpCallback callback, List<UrlParameter> params) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        manager.dispatchGetRaw(url, callback, params);
    }
}
