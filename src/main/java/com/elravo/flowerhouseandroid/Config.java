package com.elravo.flowerhouseandroid;

/**
 * Build switches.
 */
public class Config {
	/** The release build's switch: true runs the live analytics branches. */
	public static final boolean LIVE = true;
}
