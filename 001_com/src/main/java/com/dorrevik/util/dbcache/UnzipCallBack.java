/*
 * Receives unzip progress as a done count and a total.
 */
package com.dorrevik.util.dbcache;

public interface UnzipCallBack {
    public void run(int unzipSize,int total);
}
