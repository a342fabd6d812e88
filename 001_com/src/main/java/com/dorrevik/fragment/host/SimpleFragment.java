package com.dorrevik.fragment.host;

import com.dorrevik.fragment.base.AndroidAppDialogFragment;

/**
 * Framework (android.app) host of a BaseDialogFragment.
 */
public class SimpleFragment extends AndroidAppDialogFragment implements FragmentArgs {
}
