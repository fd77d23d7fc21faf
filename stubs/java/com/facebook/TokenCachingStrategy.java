package com.facebook;

/** Stand-in for the Facebook SDK 3.x token cache type; the stand-in keeps tokens in the bundle. */
public abstract class TokenCachingStrategy {
}
