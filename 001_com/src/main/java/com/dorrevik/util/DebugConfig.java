/*
 * Holds one global flag, off by default, that any code can flip.
 */
package com.dorrevik.util;

public class DebugConfig {
	public static boolean debugMode = false;
}
