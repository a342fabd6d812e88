/*
 * When run, removes the given draw listener from the activity's decor view tree observer, and does
 * nothing if the owning fragment has no activity at that moment.
 */
package com.dorrevik.fragment;

import android.view.ViewTreeObserver;

class RemoveDrawListenerTask implements Runnable {
	final LoginFragment2DrawListener owner;
	final ViewTreeObserver.OnDrawListener drawListener;

	RemoveDrawListenerTask(LoginFragment2DrawListener owner, ViewTreeObserver.OnDrawListener drawListener) {
		this.owner = owner;
		this.drawListener = drawListener;
	}

	@Override
	public void run() {
		if(owner.fragment.getActivity()==null) return;
		owner.fragment.getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(drawListener);
	}
}
