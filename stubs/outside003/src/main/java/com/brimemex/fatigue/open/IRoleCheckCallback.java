// Stand-in for the anti-addiction SDK (com.brimemex.fatigue): result of the check after role login.
package com.brimemex.fatigue.open;

public interface IRoleCheckCallback {
    void continueGame();

    void fobidGame();
}
