package com.facebook.model;

/** Stand-in for the Facebook SDK 3.x Graph user. */
public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
