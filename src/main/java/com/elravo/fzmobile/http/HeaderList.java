/*
 * Collects the headers that HttpManager copies onto requests in order. The list stays null until
 * the first addHeader or setHeaders call; setHeaders keeps the given list itself, so later
 * addHeader calls append to that list.
 */
package com.elravo.fzmobile.http;

import java.util.ArrayList;
import java.util.List;

public class HeaderList {
    private List<HttpHeader> headers;

    List<HttpHeader> getHeaders() {
        return headers;
    }

    public void addHeader(HttpHeader header) {
        if (header == null) {
            throw new NullPointerException("header must not be null");
        }
        if (headers == null) {
            headers = new ArrayList<HttpHeader>();
        }
        headers.add(header);
    }

    public void setHeaders(List<HttpHeader> headers) {
        if (headers == null) {
            throw new NullPointerException("headers must not be null");
        }
        this.headers = headers;
    }
}
