package com.eltenix.core.network;

/**
 * Named by RequestTask's class initializer only, which keeps it in shrunk builds; the requests
 * themselves run in RequestTask.
 */
public final class CoreAsyncTask {
}
