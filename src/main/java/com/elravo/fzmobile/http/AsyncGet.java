/*
 * Runnable that sends a plain GET through HttpManager.dispatchGet with no parameters or headers,
 * so the callback runs on whichever thread executes it.
 */
package com.elravo.fzmobile.http;

class AsyncGet implements Runnable {
  final HttpManager manager;
  private final String url;
  private final HttpCallback callback;

  AsyncGet(HttpManager manager, String url, HttpCallback callback) {
    this.manager = manager;
    this.url = url;
    this.callback = callback;
  }

  @Override
  public void run() {
    manager.dispatchGet(url, callback, null, null);
  }
}
