package com.dorrevik.fragment.host;

import com.dorrevik.fragment.base.IDialogFragmentContainer;

/**
 * The host fragment handed to a BaseDialogFragment: the dialog fragment container it runs in,
 * either a ContentFragment (support library) or a SimpleFragment (framework).
 */
public interface FragmentArgs extends IDialogFragmentContainer {
}
