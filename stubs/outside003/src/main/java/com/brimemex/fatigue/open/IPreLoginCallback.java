// Stand-in for the anti-addiction SDK (com.brimemex.fatigue): result of the check before role login.
package com.brimemex.fatigue.open;

public interface IPreLoginCallback {
    void getFatigueManageBaseInfo(FatigueManageBaseInfo baseInfo);
}
