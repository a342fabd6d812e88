/*
 * Contract for replies exposing a numeric result code and its description.
 */
package com.dorrevik.data.request;

public interface IRespData {
	long getRespCode();
	String getRespDesc();
}
