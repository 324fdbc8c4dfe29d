/*
 * Loads the list of help videos on an io thread when the view is created and publishes it on the
 * main thread through `videos`. The locator's help video source is loaded first and is used only
 * when it is non-empty; otherwise DefaultVideos supplies the items. Destroying the view disposes a
 * load that is still pending.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import app.core.ServiceLocator
import model.DefaultVideos
import model.VideoLoader
import app.video.VideoInfo

@Suppress("DEPRECATION")
class HelpViewModel : LifecycleViewModel() {
    private var disposable: Disposable? = null
    private val videoData = MutableLiveData<List<VideoInfo.VideoItem>>()
    val videos: LiveData<List<VideoInfo.VideoItem>>
        get() = videoData

    protected fun fetchVideos(): List<VideoInfo.VideoItem> {
        // `apply` runs load before the isEmpty check, so whatever the loader adds decides whether
        // the fallback is used.
        val cached = ServiceLocator.getInstance().helpVideos().apply {
            load(VideoLoader())
        }
        val requested = if (cached.isEmpty()) DefaultVideos() else cached
        return requested.items()
    }

    override fun onCreateView() {
        disposable = Single
            .defer { Single.just(fetchVideos()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<VideoInfo.VideoItem>>() {
                // Errors are dropped, leaving `videos` without a value.
                override fun onError(e: Throwable) {}

                override fun onSuccess(videos: List<VideoInfo.VideoItem>) {
                    videoData.value = videos
                }
            })
    }

    override fun onDestroyView() {
        // Only one subscription is tracked, so each onCreateView replaces the previous reference.
        disposable?.let { if (!it.isDisposed) it.dispose() }
    }
}
