/*
 * Single-method listener taking a verification state, action id and selection code.
 */
package com.dorrevik.graphicsver;

public interface VerifyCallback {

    public void onVerifyResult(int verificationState, String samguoValidCodeActionId, String samguoValidCodeSelectionCode);
}
