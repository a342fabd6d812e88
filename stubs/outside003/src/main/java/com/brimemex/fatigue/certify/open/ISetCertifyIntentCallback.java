// Stand-in for the anti-addiction SDK (com.brimemex.fatigue): result of recording a certification intent.
package com.brimemex.fatigue.certify.open;

public interface ISetCertifyIntentCallback {
    /** @param code 0 on success */
    void setCertifyIntent(int code);
}
