/*
 * Runnable that carries a URL, query parameters and headers into HttpManager.dispatchGet;
 * getAsyncWithHeaders submits it to the manager's pool, so both the GET and the callback happen on
 * a pool thread.
 */
package com.elravo.fzmobile.http;

import java.util.List;

class AsyncGetWithHeaders implements Runnable  {
  final HttpManager manager;
  private final String url;
  private final HttpCallback callback;
  private final List<UrlParameter> params;
  private final HeaderList headers;

  AsyncGetWithHeaders(HttpManager manager, String url, HttpCallback callback, List<UrlParameter> params, HeaderList headers) {
    this.manager = manager;
    this.url = url;
    this.callback = callback;
    this.params = params;
    this.headers = headers;
  }

  @Override
  public void run() {
    manager.dispatchGet(url, callback, params, headers);
  }
}
