/*
 * How ElteNix.startSession reports that a session began; the name becomes its type.
 */
package com.eltenix.core.data.consts;

public enum StartSessionEvent {
    New, Resumed
}
