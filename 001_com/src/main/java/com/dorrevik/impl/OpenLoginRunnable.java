/*
 * Opens the login page for the activity held by the enclosing LoginSessionRunnable. On the first
 * call in a session it first initializes the udid, then clears firstCallLoginInSession so later
 * runs skip that step.
 */
package com.dorrevik.impl;

import com.dorrevik.data.UriHelper;
import com.dorrevik.fragment.LoginFragment2;

class OpenLoginRunnable implements Runnable {
    final LoginSessionRunnable outer;

    OpenLoginRunnable(LoginSessionRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.dorrevik.firstCallLoginInSession) {
            UriHelper.initUdid(outer.activity);
            outer.dorrevik.firstCallLoginInSession = false;
        }
        LoginFragment2.openLoginFragment(outer.activity);
    }
}
