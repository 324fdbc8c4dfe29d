package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.t_2
import jb.l_2
import app.core.ServiceLocator
import mb.b_2
import model.DefaultVideos
import model.VideoLoader
import app.video.VideoInfo

@Suppress("DEPRECATION")
class HelpViewModel : LifecycleViewModel() {
    private var disposable: b_2? = null
    private val videoData = t_2<List<VideoInfo.VideoItem>>()
    val videos: LiveData<List<VideoInfo.VideoItem>>
        get() = videoData

    protected fun fetchVideos(): List<VideoInfo.VideoItem> {
        // apply runs load and keeps the same object. If it is still empty afterwards, the defaults
        // are used.
        val cached = ServiceLocator.getInstance().helpVideos().apply {
            load(VideoLoader())
        }
        val requested = if (cached.isEmpty()) DefaultVideos() else cached
        return requested.items()
    }

    /**
     * The error override is empty, so a failed load leaves videos unset.
     */
    override fun onCreateView() {
        disposable = l_2
            .e { l_2.i(fetchVideos()) }
            .n(bc.a_2.b())
            .l(lb.a_2.a())
            .o(object : zb.b_2<List<VideoInfo.VideoItem>>() {
                override fun a(e: Throwable) {}

                override fun onSuccess(videos: List<VideoInfo.VideoItem>) {
                    videoData.m(videos)
                }
            })
    }

    override fun onDestroyView() {
        disposable?.let { if (!it.c()) it.d() }
    }
}
