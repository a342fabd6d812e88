/*
 * Fragment operations that a hosted implementation and its container both provide: arguments,
 * lifecycle callbacks, view and inflater creation, activity starts, resources and strings.
 * Platform and support managers are both exposed, so one implementation type can sit in either
 * kind of container.
 */
package com.dorrevik.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IFragment {

    void setArguments(Bundle arguments);

    Bundle getArguments();

    void setRetainInstance(boolean retain);

    /**
     * Takes the saved-state bundle; AndroidAppDialogFragment asks its impl here and prefers any
     * non-null result over its own inflater.
     */
    LayoutInflater getLayoutInflater(Bundle bundle);

    Activity getActivity();

    void onHiddenChanged(boolean hidden);

    void onActivityCreated(Bundle savedInstanceState);

    void setUserVisibleHint(boolean isVisibleToUser);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean getRetainInstance();

    void onAttach(Context context) ;

    @Deprecated
    void onAttach(Activity activity);

    void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    void onCreate(@Nullable Bundle savedInstanceState);

    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onDetach();

    LayoutInflater onGetLayoutInflater(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    String getString(@StringRes int resId);

    String getString(@StringRes int resId, Object... formatArgs);

    boolean isAdded();

    boolean isRemoving();

    /**
     * Platform manager getters; AndroidAppDialogFragment returns the base Fragment's managers from
     * these.
     */
    android.app.FragmentManager getAppFragmentManager();

    android.app.FragmentManager getAppChildFragmentManager();

    /**
     * Support manager getters; AndroidAppDialogFragment throws IllegalArgumentException from both.
     */
    android.support.v4.app.FragmentManager getSupportFragmentManager();

    android.support.v4.app.FragmentManager getSupportChildFragmentManager();

    Resources getResources();


}
