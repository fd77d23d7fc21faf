/*
 * Runnable for HttpManager.getRawAsync that calls dispatchGetRaw without parameters, so the
 * callback gets a response whose body is still unread.
 */
package com.elravo.fzmobile.http;

class AsyncLightGet implements Runnable {
    final HttpManager manager;
    private final String url;
    private final HttpCallback callback;

    AsyncLightGet(HttpManager manager, String url, HttpCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.dispatchGetRaw(url, callback, null);
    }
}
