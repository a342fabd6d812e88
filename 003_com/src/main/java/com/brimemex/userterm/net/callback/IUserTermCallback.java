package com.brimemex.userterm.net.callback;

/** The player's answer to the user terms. */
public interface IUserTermCallback {
    void agree();

    void disagree();
}
