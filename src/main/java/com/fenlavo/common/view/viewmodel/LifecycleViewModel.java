/*
 * Base view model with empty hooks that run on the matching lifecycle events once an instance is
 * added as an observer of a lifecycle, as HelpActivity does with its view model. Subclasses
 * override only the hooks they need.
 */
package com.fenlavo.common.view.viewmodel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

@Deprecated
public class LifecycleViewModel extends ViewModel implements LifecycleObserver {

    /**
     * ON_CREATE maps to onCreateView and ON_DESTROY maps to onDestroyView.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreateView() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroyView() {
    }

}
