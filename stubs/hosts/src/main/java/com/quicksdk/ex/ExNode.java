/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk.ex;

/** Where in the channel flow an error was caught. */
public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
