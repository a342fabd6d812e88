/* Stand-in for RePlugin's description of an installed plug-in. */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String packageName;

    public PluginInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
