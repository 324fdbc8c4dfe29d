/*
 * Saves a file or bitmap into the shared MediaStore as a new image or video entry. insertContent
 * drives each ContentSource in a fixed order: collection uri, values, row insert, writeTo for the
 * bytes, then IS_PENDING reset to 0. Any failure along the way deletes the inserted row and yields
 * null. saveFile picks the video source for names ending in ".mp4" and the image source otherwise.
 * RELATIVE_PATH, IS_PENDING and VOLUME_EXTERNAL_PRIMARY are Q-level MediaStore features.
 */
package media

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class MediaStoreWriter() {

	/**
	 * insertContent calls these once each, in declaration order.
	 */
	interface ContentSource {
		fun getCollectionUri(): Uri
		fun buildValues(): ContentValues
		@Throws(IOException::class)
		fun writeTo(outputUri: Uri, resolver: ContentResolver)
	}

	/**
	 * Shares the byte copy between image and video files; subclasses supply only the collection
	 * and the column values.
	 */
	abstract class FileSource(
		protected val file: File,
		protected val appDirName: String,
		protected val fileName: String?
	) : ContentSource {

		@Throws(IOException::class)
		override fun writeTo(outputUri: Uri, resolver: ContentResolver) {
			// Opened for writing; the !! throws on a null descriptor, and insertContent catches
			// that.
			val pfd: ParcelFileDescriptor = resolver.openFileDescriptor(outputUri, "w")!!
			val out: OutputStream = FileOutputStream(pfd.fileDescriptor)
			val input: InputStream = FileInputStream(file)
			val buf = ByteArray(8192)
			var len: Int
			// Copies in 8 KB chunks until read returns -1; a 20,000-byte file goes over as 8192,
			// 8192 and 3616 bytes.
			while ((input.read(buf).also { len = it }) > 0) {
				out.write(buf, 0, len)
			}
			// The streams are closed only after a full copy; an exception from read or write
			// propagates to insertContent.
			out.close()
			input.close()
			pfd.close()
		}
	}

	/**
	 * Targets Pictures/<appDirName> with the MIME type fixed to image/jpeg whatever the file's
	 * extension.
	 */
	class ImageFileSource(
		file: File,
		appDirName: String,
		fileName: String?
	) : FileSource(file, appDirName, fileName) {

		override fun getCollectionUri(): Uri {
			return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
		}

		override fun buildValues(): ContentValues {
			val values = ContentValues().apply {
				// A null or empty fileName falls back to the source name, so file a.png with
				// fileName "" shows as a.png; TITLE is always the source name.
				val displayName = if (fileName.isNullOrEmpty()) {
					file.getName()
				} else {
					fileName
				}


				put(MediaStore.Images.Media.RELATIVE_PATH,
					Environment.DIRECTORY_PICTURES + File.separator + appDirName)
				put(MediaStore.Images.Media.TITLE, file.getName())
				put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
				put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
				// DATE_ADDED is in seconds and DATE_TAKEN in milliseconds.
				put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
				put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
				// The pending flag keeps the row hidden from other apps until insertContent clears
				// it.
				put(MediaStore.Images.Media.IS_PENDING, 1)
			}
			return values
		}
	}

	/**
	 * Same as the image source, but under Movies/<appDirName> with MIME type video/mp4.
	 */
	class VideoFileSource(
		file: File,
		appDirName: String,
		 fileName: String?
	) : FileSource(file, appDirName, fileName) {

		override fun getCollectionUri(): Uri {
			return MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
		}

		override fun buildValues(): ContentValues {
			val values = ContentValues().apply {
				val displayName = if (fileName.isNullOrEmpty()) {
					file.getName()
				} else {
					fileName
				}
				put(MediaStore.Video.Media.RELATIVE_PATH,
					Environment.DIRECTORY_MOVIES + File.separator + appDirName)
				put(MediaStore.Video.Media.TITLE, file.getName())
				put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
				put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
				put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
				put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
				put(MediaStore.Video.Media.IS_PENDING, 1)
			}
			return values
		}
	}

	/**
	 * Compresses the bitmap straight into the new entry, by default as JPEG at quality 80.
	 */
	class BitmapSource(
		private val appDirName: String,
		private val fileName: String,
		private val bitmap: Bitmap,
		private val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
		private val quality: Int = 80 ,
	) : ContentSource {

		override fun getCollectionUri(): Uri {
			return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
		}

		override fun buildValues(): ContentValues {
			val values = ContentValues().apply {
				put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + appDirName)
				put(MediaStore.Images.Media.TITLE, fileName)
				put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
				put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
				put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
				put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
				put(MediaStore.Images.Media.IS_PENDING, 1)
			}
			return values
		}

		@Throws(IOException::class)
		override fun writeTo(outputUri: Uri, resolver: ContentResolver) {
			val out: OutputStream? = resolver.openOutputStream(outputUri, "w")
			// A null stream or a false return from compress raises IOException, which makes
			// insertContent delete the row.
			if (out != null && bitmap.compress(format, quality, out)) {
				out.close()
			} else {
				throw IOException("Failed to save bitmap.")
			}
		}
	}

	fun saveFile(context: Context, file: File, appDirName: String, fileName: String?): Uri? {
		// Only this case-sensitive suffix test chooses the source, so clip.MP4 is stored as an
		// image.
		val src: ContentSource = if (file.name.endsWith(".mp4")) {
			VideoFileSource(file, appDirName, fileName)
		} else {
			ImageFileSource(file, appDirName, fileName)
		}
		return insertContent(context, src)
	}

	fun insertContent(context: Context, content: ContentSource): Uri? {
		val resolver = context.contentResolver
		var uri: Uri? = null
		try {
			val collectionUri = content.getCollectionUri()
			val values = content.buildValues()
			// A null insert result is turned into an exception so that the single catch handles
			// it.
			uri = resolver.insert(collectionUri, values) ?: throw NullPointerException()

			content.writeTo(uri, resolver)
			// The same ContentValues object is reused; clearing it makes the update touch only
			// IS_PENDING.
			values.clear()
			values.put(MediaStore.MediaColumns.IS_PENDING, 0)
			resolver.update(uri, values, null, null)
			return uri
		} catch (t: Throwable) {
			// Remove the half-written entry before reporting the failure.
			if (uri != null) {
				// Deletes the row only when insert succeeded, so no hidden pending entry is left
				// behind.
				resolver.delete(uri, null, null)
			}
			t.printStackTrace()
			// The caller sees only null; the cause goes to the stack trace output.
			return null
		}
	}
}
