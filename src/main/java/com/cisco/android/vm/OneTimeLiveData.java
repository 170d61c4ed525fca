/*
 * Delivers each value to the observer at most once. After the forwarding observer passes a value
 * on, it replaces the inner MutableLiveData with a fresh empty one, so a re-subscribed observer
 * does not get the old value again. Values posted or set before the first observe call are dropped
 * because the inner LiveData does not exist yet.
 */
package com.cisco.android.vm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;

public class OneTimeLiveData<T> {

    private MutableLiveData<T> mLiveData = null;
    private Observer<T> mObserver;
    private Observer<T> mForwardingObserver;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        mObserver = observer;
        if (null == mLiveData) {
            initializeLiveData(owner);
        }
        else {
            if (null != mForwardingObserver) {
                // Only one forwarding observer is attached at a time; the new one can still
                // receive a value that was set but not yet delivered.
                mLiveData.removeObserver(mForwardingObserver);
            }
            mForwardingObserver = new OneTimeObserver(owner);
            mLiveData.observe(owner, mForwardingObserver);
        }
    }

    public void postValue(T value) {
        if (null != mLiveData) {
            mLiveData.postValue(value);
        }
    }

    public void setValue(T value) {
        if (null != mLiveData) {
            // Must run on the main thread, as MutableLiveData.setValue requires.
            mLiveData.setValue(value);
        }
    }

    private void initializeLiveData(LifecycleOwner owner) {
        mLiveData = new MutableLiveData<>();
        mForwardingObserver = null;
        if (null != owner && null != mObserver) {
            mForwardingObserver = new OneTimeObserver(owner);
            mLiveData.observe(owner, mForwardingObserver);
        }
    }

    private class OneTimeObserver implements Observer<T> {

        /**
         * Weak so this wrapper does not keep the owner alive; if the owner is gone,
         * initializeLiveData attaches no observer and later values are dropped.
         */
        private final WeakReference<LifecycleOwner> mWeakLifecycleOwner;

        OneTimeObserver(LifecycleOwner owner) {
            mWeakLifecycleOwner = new WeakReference<>(owner);
        }

        @Override
        public void onChanged(T t) {
            if (null != mObserver) {
                mObserver.onChanged(t);
            }
            // Swapping in a new LiveData discards the value just delivered.
            initializeLiveData(mWeakLifecycleOwner.get());
        }
    }
}
