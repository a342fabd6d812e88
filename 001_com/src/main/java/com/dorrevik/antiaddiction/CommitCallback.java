/*
 * Adds code 401 to the shared result codes for commit results.
 */
package com.dorrevik.antiaddiction;

public interface CommitCallback extends AntiAddictionCallback {
    public static final int CODE_COMMIT_FAILED = 401;
}
