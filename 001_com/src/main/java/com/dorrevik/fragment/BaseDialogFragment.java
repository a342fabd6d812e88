package com.dorrevik.fragment;

import com.dorrevik.fragment.host.FragmentArgs;

/**
 * A BaseFragment shown as a dialog inside a FragmentArgs host, which reports its result through
 * a DialogCallback. Further dialogs it opens go into the host's child fragment manager of the
 * same kind: ContentFragment (support library) or SimpleFragment (framework).
 */
public abstract class BaseDialogFragment extends BaseFragment {

    protected DialogCallback dialogCallback;

    public BaseDialogFragment(FragmentArgs args) {
        super(args);
    }

    public void setCallback(DialogCallback callback) {
        this.dialogCallback = callback;
    }

    /**
     * true: hosted by a support-library ContentFragment; false: by a framework SimpleFragment.
     */
    protected boolean useContentFragment() {
        return isSupportV4();
    }

    protected android.support.v4.app.FragmentManager getContentFragmentManager() {
        return getSupportChildFragmentManager();
    }

    protected android.app.FragmentManager getSimpleFragmentManager() {
        return getAppChildFragmentManager();
    }
}
