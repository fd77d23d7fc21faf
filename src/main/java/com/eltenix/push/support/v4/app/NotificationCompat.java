package com.eltenix.push.support.v4.app;

/** The SDK's own notification compat types; NotificationHelper keeps its actions in a list. */
public final class NotificationCompat {

    /** A notification action. */
    public static final class Action {
    }
}
