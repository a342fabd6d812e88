/*
 * Hides the activity's decor view on each draw while the fragment's isPaused flag is set,
 * otherwise schedules RemoveDrawListenerTask 100 ms later to unregister this listener.
 */
package com.dorrevik.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

class LoginFragment2DrawListener implements ViewTreeObserver.OnDrawListener {
	final LoginFragment2 fragment;

	LoginFragment2DrawListener(LoginFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDraw() {
		if(fragment.getActivity()==null) return;
		if (fragment.isPaused) {
			fragment.getActivity().getWindow().getDecorView().setVisibility(View.GONE);
		} else {
			fragment.mHandler.postDelayed(new RemoveDrawListenerTask(this, this), 100);
		}
	}
}
