// Stand-in for the anti-addiction SDK (com.brimemex.fatigue): its periodic check result.
package com.brimemex.fatigue.open;

public interface IFatigueCheckCallback {
    void continueGame(FatigueManageBaseInfo baseInfo);

    void fobidGame(FatigueManageBaseInfo baseInfo);
}
