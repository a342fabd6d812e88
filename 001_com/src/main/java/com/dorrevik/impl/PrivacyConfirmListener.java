/*
 * Handles the privacy dialog buttons. Positive stores the accepted privacy and agreement versions
 * in shared preferences, then calls PrivacyCheckTask.openPage with false. Negative ends the
 * process with exit code 0. Any other button, such as neutral, does nothing.
 */
package com.dorrevik.impl;

import android.content.DialogInterface;

import com.dorrevik.util.Util;

class PrivacyConfirmListener implements DialogInterface.OnClickListener {
    final PrivacyCheckTask outer;
    final long privacyVersion;
    final long agreementVersion;

    PrivacyConfirmListener(PrivacyCheckTask outer, long privacyVersion, long agreementVersion) {
        this.outer = outer;
        this.privacyVersion = privacyVersion;
        this.agreementVersion = agreementVersion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Util.sharedPreferencesSave("key_privacy_version", privacyVersion, outer.context);
            Util.sharedPreferencesSave("key_agreement_version", agreementVersion, outer.context);
            PrivacyCheckTask.openPage(outer, false);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            System.exit(0);
        }
    }
}
