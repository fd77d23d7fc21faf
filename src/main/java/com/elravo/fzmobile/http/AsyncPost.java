/*
 * Runnable that holds a POST body and headers and, when HttpManager's pool runs it after
 * postAsync, hands them to dispatchPost, which reports the outcome to the callback on that same
 * thread.
 */
package com.elravo.fzmobile.http;

class AsyncPost implements Runnable {
    final HttpManager manager;
    private final String url;
    private final HttpCallback callback;
    private final byte[] body;
    private final HeaderList headers;

    AsyncPost(HttpManager manager,
               String url, HttpCallback callback, byte[] body, HeaderList headers) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
        this.body = body;
        this.headers = headers;
    }

    @Override
    public void run() {
        manager.dispatchPost(url, callback, body, headers);
    }
}
