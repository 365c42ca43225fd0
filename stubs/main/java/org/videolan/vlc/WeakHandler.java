// Stand-in for WeakHandler of the VLC Android helpers (org.videolan.vlc): a Handler that holds
// its owner through a WeakReference, so queued messages do not keep the owner alive.
package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	// null once the owner has been collected
	public T getOwner() {
		return mOwner.get();
	}
}
