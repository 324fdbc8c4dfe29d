/*
 * Lets a fragment take a photo or pick images, then hands the resulting file paths to a Callback.
 * launchCamera and launchPicker start activities under request codes 77 and 88. The host must
 * forward its onActivityResult here, and dispatch works on those two codes alone. A capture keeps
 * its target Uri in pendingUri from launch to result. Picked files outside the image folder, or
 * every picked file when copyFiles is set, are copied into it: through MediaStoreWriter from Q on,
 * through CacheDirUtils before. The folder is a public Pictures subfolder when external storage is
 * mounted, otherwise a cache subfolder.
 */
package media

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

open class ImagePicker(
	private val context: Context,
	private val imagesFolderName: String,
	private val callback: Callback,
) {
	/**
	 * Set by createCaptureIntent and read then cleared on the camera result; a second launch
	 * before that result overwrites it.
	 */
	private var pendingUri: Uri? = null
	// When true, picked files are copied even if they already lie in the images folder.
	var copyFiles: Boolean = false

	/**
	 * Null uris and paths that cannot be resolved or copied are dropped silently, so the list can
	 * end up shorter than the selection or empty.
	 */
	private fun addUriToList(uri: Uri?, list: MutableList<String>) {
		if (uri == null) return
		val path = UriUtils.getPath(uri, context)
		val resolved = resolveInFolder(path, copyFiles)
		if (resolved != null) {
			list.add(resolved)
		}
	}

	/**
	 * Returns the path unchanged when it already lies in the image folder and copyFlag is false.
	 * Otherwise it copies the file under a name from generateFileName and returns the copy's path,
	 * or null.
	 */
	private fun resolveInFolder(path: String?, copyFlag: Boolean): String? {
		if (path == null) return null

		val folder = getImageFolder(context, imagesFolderName)
		val file = File(path)

		// A plain string-prefix test: with folder /p/App, /p/App/a.jpg is kept as is while
		// /q/b.jpg is copied.
		if (!copyFlag && file.path.startsWith(folder.path)) return path
		val name = generateFileName(REQUEST_FILES_FOR_MAIL)

		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The returned path is whatever UriUtils resolves for the new MediaStore entry, or
			// null when saveFile returns null.
			val uri = MediaStoreWriter().saveFile(context, file, imagesFolderName, name)
			if (uri != null) UriUtils.getPath(uri, context) else null
		} else {
			// The destination path is assembled here from folder and name rather than taken from
			// copyFile.
			CacheDirUtils.copyFile(file.path, folder.path, name)
			"${folder.path}${File.separator}$name"
		}
	}

	/**
	 * Errors from building or starting the intent reach callback.onError under the camera code
	 * instead of being thrown.
	 */
	fun launchCamera(fragment: Fragment) {
		try {
			val captureIntent = createCaptureIntent()
			fragment.startActivityForResult(captureIntent, REQUEST_CAMERA_FOR_MAIL)
		} catch (t: Throwable) {
			callback.onError(REQUEST_CAMERA_FOR_MAIL, t)
		}
	}

	/**
	 * From Q on, inserts a MediaStore row under Pictures/<folder> and returns its content uri,
	 * which can be null. Earlier versions return a file uri inside getImageFolder without creating
	 * the file.
	 */
	protected fun createImageUri(): Uri? {
		var image: Uri? = null
		val fileName = generateFileName(REQUEST_CAMERA_FOR_MAIL)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			val contentResolver = context.contentResolver
			val contentValues = ContentValues()
			contentValues.put(
				MediaStore.Images.Media.RELATIVE_PATH,
				Environment.DIRECTORY_PICTURES + File.separator + imagesFolderName
			)
			contentValues.put(MediaStore.Images.Media.TITLE, fileName)
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
			contentValues.put(MediaStore.Images.Media.DESCRIPTION, fileName)
			image = contentResolver.insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				contentValues
			)
		} else {
			val storageDir = getImageFolder(context, imagesFolderName)
			image = Uri.fromFile(File(storageDir, fileName))
		}
		return image
	}

	protected fun createCaptureIntent(): Intent {
		// pendingUri is assigned before launch, so it stays set even if startActivityForResult
		// later fails.
		pendingUri = createImageUri()
		val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		// From N on a file URI in an intent throws, so the camera gets the file through the app's
		// FileProvider; pendingUri keeps the file itself.
		val shared = pendingUri?.takeIf { it.scheme == ContentResolver.SCHEME_FILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N }
			?.let { FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(it.path!!)) }
		// Without a FileProvider uri, the raw pendingUri is passed: a content uri from Q on, a
		// file uri before N.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shared ?: pendingUri)
		return intent
	}

	protected fun generateFileName(requestCode: Int): String {
		// The callback's name wins when non-null; otherwise current millis plus ".jpg", for
		// example 1234.jpg.
		return callback.getFileName(requestCode) ?: ("${System.currentTimeMillis()}.jpg")
	}

	/**
	 * A non-OK result such as a cancel returns with no callback at all and leaves pendingUri
	 * untouched; unknown request codes are ignored.
	 */
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode != Activity.RESULT_OK) return

		if (requestCode == REQUEST_CAMERA_FOR_MAIL) {
			try {
				val paths: MutableList<String> = ArrayList()
				// With no pendingUri, onFiles is not called. If the uri resolves to no path,
				// onFiles gets an empty list.
				pendingUri?.let { uri ->
					val path: String? = UriUtils.getPath(uri, context)
					path?.let { paths.add(it) }
					callback.onFiles(REQUEST_CAMERA_FOR_MAIL, paths)
				}
				// Only reached after onFiles returns; if the callback throws, onError runs and
				// pendingUri stays set.
				pendingUri = null
			} catch (t: Throwable) {
				callback.onError(REQUEST_CAMERA_FOR_MAIL, t)
			}
		} else if (requestCode == REQUEST_FILES_FOR_MAIL) {
			try {
				if (data != null) {
					val paths: MutableList<String> = ArrayList()

					// A single pick arrives in data.data and a multiple pick in clipData; both are
					// read into the same list.
					addUriToList(data.data, paths)

					data.clipData?.let { clip ->
						for (i in 0 until clip.itemCount) {
							addUriToList(clip.getItemAt(i).uri, paths)
						}
					}

					callback.onFiles(REQUEST_FILES_FOR_MAIL, paths)
				} else {
					// An OK result without an intent is reported as an error rather than as an
					// empty list.
					callback.onError(REQUEST_FILES_FOR_MAIL, RuntimeException("intent is null"))
				}
			} catch (t: Throwable) {
				callback.onError(REQUEST_FILES_FOR_MAIL, t)
			}
		}
	}

	fun launchPicker(fragment: Fragment, multiple: Boolean) {
		// Without read permission nothing is launched and no error is reported. From Android 13
		// that permission is never granted, and the document picker needs none.
		if (hasStoragePermission()) {
			try {
				val chooseIntent = createPickIntent(multiple)
				// Launch failures reach callback.onError under the files code.
				fragment.startActivityForResult(chooseIntent, REQUEST_FILES_FOR_MAIL)
			} catch (t: Throwable) {
				callback.onError(REQUEST_FILES_FOR_MAIL, t)
			}
		}
	}

	/**
	 * Below KitKat, returns a chooser over ACTION_GET_CONTENT, which ignores allowMultiple. From
	 * KitKat on, returns ACTION_OPEN_DOCUMENT limited to openable images.
	 */
	protected fun createPickIntent(allowMultiple: Boolean): Intent {
		return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			var i = Intent()
			i.type = "image/*"
			i.action = Intent.ACTION_GET_CONTENT
			Intent.createChooser(i, "Import image")
		} else {
			val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
			i.addCategory(Intent.CATEGORY_OPENABLE)
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
			i.type = "image/*"
			i
		}
	}

	fun hasStoragePermission(): Boolean {
		// From Tiramisu on this returns true without asking StorageUtils.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || StorageUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
	}

	fun hasExternalStorage(): Boolean = StorageUtils.isExternalStorageMounted()

	companion object Paths {
		// onActivityResult tells results apart by these values alone, so the host must not reuse
		// them for its own requests.
		const val REQUEST_CAMERA_FOR_MAIL: Int = 77
		const val REQUEST_FILES_FOR_MAIL: Int = 88

		fun getImageDir(context: Context, imageFolderName: String, hasExternalStorage: Boolean): File {
			// Mounted external storage selects the public Pictures subfolder; otherwise the app
			// cache subfolder is used.
			return if (hasExternalStorage) {
				getPublicImageDir(context, imageFolderName)
			} else {
				getCacheImageDir(context, imageFolderName)
			}
		}

		fun getCacheImageDir(context: Context, imageFolderName: String): File {
			return CacheDirUtils.getDirInCacheDir(context, imageFolderName)
		}

		fun getPublicImageDir(context: Context, imageFolderName: String): File {
			val publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			val folder = File(publicDir, imageFolderName)
			// Creates missing parent folders too; the folder is returned whatever mkdirs reports.
			folder.mkdirs()
			return folder
		}
	}

	/**
	 * Open so subclasses can redirect storage; resolveInFolder and the pre-Q camera path both read
	 * the folder from here.
	 */
	open fun getImageFolder(context: Context, imageFolderName: String): File {
		val externalStorage = hasExternalStorage()
		return getImageDir(context, imageFolderName, externalStorage)
	}

	/**
	 * getFileName may return null to get the millis-based default. onFiles may receive an empty
	 * list. Every call carries the request code it answers.
	 */
	interface Callback {
		fun getFileName(requestCode: Int): String?
		fun onFiles(requestCode: Int, paths: MutableList<String>)
		fun onError(requestCode: Int, throwable: Throwable)
	}
}
