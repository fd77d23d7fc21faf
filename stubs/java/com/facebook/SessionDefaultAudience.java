package com.facebook;

/** Stand-in for the Facebook SDK 3.x enum SessionDefaultAudience. */
public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
