package com.dorrevik.impl;

import android.app.Activity;

import com.dorrevik.fragment.ExitFragment;

class ExitRunnable implements Runnable {
    final Dorrevik dorrevik;
    final Activity activity;

    ExitRunnable(Dorrevik dorrevik, Activity activity) {
        this.dorrevik = dorrevik;
        this.activity = activity;
    }

    /**
     * Opens the exit page only when checkDorrevik passes. Otherwise it does nothing.
     */
    @Override
    public void run() {

        if (!dorrevik.checkDorrevik()) {
            return;
        }

        ExitFragment.openExitFragment(activity);
    }
}
