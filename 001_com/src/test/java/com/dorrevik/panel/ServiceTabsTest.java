/*
 * Drives the float panel's customer-service and web tabs through the Panel helpers, checking each
 * step by the URL a shown web view last loaded from the SdkApiServer. One test opens a titled page
 * directly. The other opens tab 3, picks an entry from its floating menu, and switches to tab 4.
 * There it calls the page's JavaScript bridge by reflection to set the title and return to the
 * service page.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.dorrevik.R;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.widget.fab.FloatingActionButton;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The float panel's customer-service tab (its page and its menu of pages) and a web tab with the page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabsTest extends Panel.Case {
    /**
     * Panel.showing accepts the origin plus path either exactly or followed by a query, so a path
     * added by the SDK still matches.
     */
    private boolean showing(String path) {
        return Panel.showing(server.origin() + path);
    }

    @Test
    public void aPageOpenedInThePanelKeepsItsTitle() {
        Panel.pause();
        FloatFragment.openFloatWebView(demo, server.origin() + "/h5/activity", "周年庆典");
        assertTrue(Panel.runUntil(() -> showing("/h5/activity")));
        Panel.await("周年庆典");
    }

    @Test
    public void serviceAndWebTabs() throws Exception {
        Panel.openTab(demo, 3);
        assertTrue(Panel.runUntil(() -> showing("/h5/service")));
        Panel.click(Panel.first(FloatingActionButton.class)); // the menu opens
        ViewGroup faq = (ViewGroup) Panel.await("常见问题").getParent();
        // The label's parent holds the menu entries, and the test taps its child 1. Only the
        // following check for /h5/faq confirms that this child is the FAQ entry.
        Panel.click(faq.getChildAt(1));
        assertTrue(Panel.runUntil(() -> showing("/h5/faq")));

        Panel.click(Panel.tab(4)); // the web tab
        assertTrue(Panel.runUntil(() -> showing("/h5/activity")));
        // The page's bridge is the object registered under androidtojs on the shown web view; it
        // is reached through the web view's shadow because the page runs no script here.
        Object bridge = shadowOf(Panel.web()).getJavascriptInterface("androidtojs");
        Method title = bridge.getClass().getMethod("setActionBarTitle", String.class);
        title.setAccessible(true); // the page's calls (the bridge class is package-private)
        title.invoke(bridge, "周年庆典");
        assertTrue(Panel.runUntil(() -> Panel.text("周年庆典") != null));
        Method toService = bridge.getClass().getMethod("gotoCustomer");
        toService.setAccessible(true);
        Panel.pause();
        toService.invoke(bridge); // the page's "contact us"
        assertTrue(Panel.runUntil(() -> showing("/h5/service")));
    }
}
