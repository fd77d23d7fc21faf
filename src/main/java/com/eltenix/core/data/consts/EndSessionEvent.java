/*
 * The reason ElteNix.endSession reports; the constant's name is sent as its type.
 */
package com.eltenix.core.data.consts;

public enum EndSessionEvent {
    Suspended
}
