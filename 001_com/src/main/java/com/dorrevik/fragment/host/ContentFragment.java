package com.dorrevik.fragment.host;

import com.dorrevik.fragment.base.SupportV4DialogFragment;

/**
 * Support-library host of a BaseDialogFragment.
 */
public class ContentFragment extends SupportV4DialogFragment implements FragmentArgs {
}
