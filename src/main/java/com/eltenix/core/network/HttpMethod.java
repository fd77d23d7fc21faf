/*
 * Request.getHttpMethod returns POST once post data is set, otherwise GET.
 */
package com.eltenix.core.network;

public enum HttpMethod {
    GET, POST
}
