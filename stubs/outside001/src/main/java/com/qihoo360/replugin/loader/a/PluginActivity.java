/* Stand-in for RePlugin's plug-in activity base: without a host it is a plain Activity. */
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
