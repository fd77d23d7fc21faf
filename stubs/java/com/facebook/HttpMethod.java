package com.facebook;

/** Stand-in for the Facebook SDK 3.x enum HttpMethod. */
public enum HttpMethod {
    GET, POST
}
