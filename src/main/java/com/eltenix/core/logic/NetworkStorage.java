package com.eltenix.core.logic;

/** SDK settings sent by the server. */
public interface NetworkStorage {
    int getMaxParams();
}
