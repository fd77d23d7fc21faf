package com.elravo.fzmobile.http;

import org.apache.http.HttpResponse;

/**
 * Outcome of one request. On error paths only status is set.
 */
public class HttpResult {
    public String body;
    public int statusCode;
    public HttpResponse response;
    public ResultStatus status;
}
