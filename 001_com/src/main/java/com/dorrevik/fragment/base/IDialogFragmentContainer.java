/*
 * A dialog fragment whose implementation can be injected through setImpl.
 */
package com.dorrevik.fragment.base;

public interface IDialogFragmentContainer extends IDialogFragment {
    void setImpl(IDialogFragment dialogFragmentImpl);
}
