/*
 * Downloads one help video into a "videos" folder of the disk cache and reports its local path
 * through the BaseTask callbacks. setVideo or download must supply the item and context first.
 * execute then either reuses an existing file, or resolves the frbUrl through a JSON request and
 * downloads the result with the direct URL as fallback, or downloads the direct URL alone. The
 * work runs on the io scheduler, and results arrive on the Android main thread.
 */
package app.video

import android.content.Context
import listener.ProgressListener
import media.CacheDirUtils
import media.StringUtils
import network.DownloadErrors
import network.Downloader
import network.ErrorChecker
import network.HttpClient
import parser.VideoUrlParser
import task.BaseTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URI

class VideoTask : BaseTask<String>() {

    private var appContext: Context? = null
    private var currentVideo: VideoInfo.VideoItem? = null

    private fun downloadToFile(context: Context, fileName: String, emitter: ObservableEmitter<String>, url: String, progressListener: ProgressListener) {
        try {
            if (!emitter.isDisposed()) {
                val uri = URI(url)
                // Rebuilds the URL without its query, so one ending in "v.mp4?t=1" yields one
                // ending in "v.mp4". This form is emitted only when the download reports no file
                // path; the download itself uses the full URL.
                val originalUrl = URI(uri.scheme, uri.authority, uri.path, null, uri.fragment).toString()
                val file = getVideoDir(context)
                val downloadResult = Downloader().download(uri.toString(), file, fileName, progressListener)
                // A result carrying an error fails the stream; otherwise exactly one path is
                // emitted and the stream completes.
                downloadResult.error?.also { error ->
                    emitter.onError(error)
                } ?: also {
                    val filePath = downloadResult.filePath?.takeIf { it.isNotEmpty() } ?: originalUrl
                    emitter.onNext(filePath)
                    emitter.onComplete()
                }
            }
        } catch (e: Throwable) {
            // Any exception, including a malformed URL, is routed into the stream as an error
            // rather than thrown.
            emitter.onError(e)
        }
    }

    private fun fetchDirectUrl(emitter: ObservableEmitter<String>, url: String) {
        try {
            if (!emitter.isDisposed()) {
                val serverResponse = HttpClient.getInstance().request(url, "GET")
                val jsonObject = serverResponse.getJsonObject()
                // The server's JSON reply, read against the requested URL, yields the direct video
                // URL to download.
                val videoUrl = VideoUrlParser(jsonObject).parse(url)
                if (!videoUrl.isNullOrEmpty()) {
                    emitter.onNext(videoUrl)
                    emitter.onComplete()
                } else {
                    emitter.onError(RuntimeException("FBS url is null or empty"))
                }
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * The fetched direct URL feeds downloadFile, so an error in either step ends this chain with
     * that error.
     */
    private fun fetchThenDownload(fileName: String, context: Context, progressListener: ProgressListener, url: String): Observable<String> {
        return Observable.create<String> { emitter ->
            fetchDirectUrl(emitter, url)
        }.flatMap { directUrl ->
            downloadFile(directUrl, fileName, context, progressListener)
        }
    }

    private fun downloadFile(url: String, fileName: String, context: Context, progressListener: ProgressListener): Observable<String> {
        return Observable.create { emitter ->
            downloadToFile(context, fileName, emitter, url, progressListener)
        }
    }

    private fun getVideoDir(context: Context): File {
        val dir = CacheDirUtils.getDiskCacheDir(context, "videos")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Returns null before any video is set. Otherwise it names the item's file in the folder
     * passed to Downloader, which is how execute finds an earlier download.
     */
    fun getVideoFile(context: Context): File? {
        val video = currentVideo ?: return null
        val dir = getVideoDir(context)
        return File(dir, video.getFileName())
    }

    fun setVideo(context: Context, video: VideoInfo.VideoItem) {
        // Keeps the application context, so the task holds no reference to a shorter-lived context
        // such as an activity.
        appContext = context.applicationContext
        currentVideo = video
    }

    /**
     * Sets the video and starts fetching it; the callbacks then hear how it goes.
     */
    fun download(context: Context, video: VideoInfo.VideoItem): Boolean {
        setVideo(context, video)
        return run()
    }

    override fun isValid(): Boolean {
        // Elvis binds tighter than &&, so this is true only when a video is set, that video is not
        // empty, and a context exists.
        return currentVideo?.isEmpty()?.let { !it } ?: false && appContext != null
    }

    override fun execute() {
        val progressListener = object : ProgressListener {
            override fun onProgress(loaded: Long, total: Long) {
                updateProgress(loaded, total)
            }
        }

        var request: Observable<String>? = null
        // The !! here rely on execute running only once isValid holds.
        val context = appContext!!
        val video = currentVideo!!

        val frbUrl = video.getFrbUrl()
        val dirUrl = video.getDirUrl()
        val fileName = video.getFileName()
        val videoFile = getVideoFile(context)

        if (videoFile == null || !videoFile.exists()) {
            // start a new download
            if (!frbUrl.isNullOrEmpty()) {
                request = fetchThenDownload(fileName, context, progressListener, frbUrl)

                if (!dirUrl.isNullOrEmpty()) {
                    // A failure anywhere in the frbUrl chain, in the lookup or in its download,
                    // switches to downloading dirUrl instead.
                    request = request.onErrorResumeNext(downloadFile(dirUrl, fileName, context, progressListener))
                }
            } else if (!dirUrl.isNullOrEmpty()) {
                request = downloadFile(dirUrl, fileName, context, progressListener)
            }
        } else {
            // use the already downloaded file
            request = Observable.just(videoFile.absolutePath)
        }

        // With no existing file and no usable URL the request stays null, and subscribers get the
        // unavailable error.
        disposable = (request ?: Observable.error<String>(java.lang.Exception("Video is temporary unavailable")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<String>() {
                override fun onError(throwable: Throwable) {
                    // Network failures are reported as the no-connection message; all other errors
                    // pass through unchanged.
                    val isNetworkError = ErrorChecker.isNetworkError(throwable)
                    if (isNetworkError) {
                        this@VideoTask.onError(RuntimeException(StringUtils.getString(DownloadErrors.NO_CONNECTION)))
                    } else {
                        this@VideoTask.onError(throwable)
                    }
                }

                override fun onNext(filePath: String) {
                    onResult(filePath)
                }

                override fun onComplete() {
                    this@VideoTask.onComplete()
                }
            })
    }

    fun deleteVideo(context: Context) {
        try {
            val videoFile = getVideoFile(context)
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete()
            }
        } catch (e: Throwable) {
            // A failure to delete is only printed, so callers never see an exception.
            e.printStackTrace()
        }
    }

    override fun getName(): String {
        return "VideoTask"
    }

    fun isCancellable(): Boolean {
        return true
    }
}
