/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik;

/** One third-party binding of the account: platform 0 phone, 1 and 2 the social platforms. */
public class BindInfo {
    private int platform = -1;
    private String username;

    public int getPlatform() { return platform; }
    public void setPlatform(int platform) { this.platform = platform; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
