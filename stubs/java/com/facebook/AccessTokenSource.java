package com.facebook;

/** Stand-in for the Facebook SDK 3.x enum AccessTokenSource. */
public enum AccessTokenSource {
    NONE, FACEBOOK_APPLICATION_WEB, WEB_VIEW
}
