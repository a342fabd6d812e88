// Stand-in for the anti-addiction SDK (com.brimemex.fatigue): real-name certification state.
package com.brimemex.fatigue.certify.open;

public interface IGetCertifyInfoCallback {
    /** @param status 1 certified, 0 not certified */
    void getCertifyInfo(int status, String msg);
}
