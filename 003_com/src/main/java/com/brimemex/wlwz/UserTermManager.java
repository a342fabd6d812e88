/*
 * Adapts the game's IUserTermListener to UserTermApi. openUserTerm wraps the listener in an
 * IUserTermCallback that forwards each answer unchanged, so the listener receives exactly what the
 * terms module reports.
 */
package com.brimemex.wlwz;

import android.app.Activity;

import com.brimemex.userterm.UserTermApi;
import com.brimemex.userterm.net.callback.IUserTermCallback;

/** The game's consent step before it starts: asks once, remembers the answer (UserTermApi). */
public final class UserTermManager {
    private static final UserTermManager INSTANCE = new UserTermManager();

    public interface IUserTermListener {
        void agree();

        void disagree();
    }

    private UserTermManager() {
    }

    public static UserTermManager getInstance() {
        return INSTANCE;
    }

    /**
     * The listener must be non-null. With stored consent, agree is forwarded before this call
     * returns; otherwise the answer arrives later from the dialog.
     */
    public void openUserTerm(Activity activity, final IUserTermListener listener) {
        UserTermApi.INSTANCE.openUserTerm(activity, new IUserTermCallback() {
            @Override
            public void agree() {
                listener.agree();
            }

            @Override
            public void disagree() {
                listener.disagree();
            }
        });
    }
}
