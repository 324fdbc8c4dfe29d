/*
 * Makes a square JPEG thumbnail at quality 60 from a full-size image file and places it in a named
 * folder beside the source. createThumbnail decodes and center-crops the image. It then writes the
 * result through MediaStore on Android 10 and later, or directly to disk before that, and wraps
 * any thrown error in a failed Result.
 */
package app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import app.core.ServiceLocator
import media.MediaStoreWriter
import media.UriUtils
import java.io.File
import java.io.FileOutputStream

class ThumbnailCreator {

    /**
     * If the thumbnail file already exists, nothing is written and the existing file is returned.
     * Otherwise the source's EXIF orientation is copied so the thumbnail displays the same way,
     * defaulting to 1 when the tag is absent.
     */
    private fun compressToJpeg(bitmap: Bitmap, maxImageFile: File, thumbnailsDirName: String, fileName: String): File {
        val thumbnailDir = File(maxImageFile.parentFile, thumbnailsDirName)
        thumbnailDir.mkdir()
        val thumbnailFile = File(thumbnailDir, fileName)
        if (thumbnailFile.createNewFile()) {
            val stream = FileOutputStream(thumbnailFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)
            stream.flush()
            stream.close()

            val exifInterface = ExifInterface(maxImageFile)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)

            val newExif = ExifInterface(thumbnailFile)
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            newExif.saveAttributes()
        }
        return thumbnailFile
    }

    /**
     * Returns null when the insert yields no Uri or its path cannot be resolved; the description
     * passed along is the source's folder name joined to the thumbnail folder name.
     */
    private fun saveViaMediaStore(bitmap: Bitmap, maxImageFile: File, thumbnailsDirName: String, fileName: String): File? {
        val desc = maxImageFile.parentFile.name + File.separator + thumbnailsDirName
        val content = MediaStoreWriter.BitmapSource(desc, fileName, bitmap, quality = 60)
        val writer = MediaStoreWriter()
        val context = ServiceLocator.getInstance().getContext()
        val insertUri = writer.insertContent(context, content)
        insertUri?.let {
            val path = UriUtils.getPath(it, context)
            if (path != null) {
                return File(path)
            }
        }
        return null
    }

    fun createThumbnail(maxImageFile: File, thumbnailsDirName: String, fileName: String): Result<File?> {
        return try {
            // load bitmap from max file
            var thumbFile: File? = null
            // A missing source or an undecodable image gives a successful Result holding null, not
            // a failure.
            if (maxImageFile.exists()) {
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                val bitmap = BitmapFactory.decodeFile(maxImageFile.path, options)
                if (bitmap != null) {
                    // crop to square and create thumbnail
                    val h = bitmap.height
                    val w = bitmap.width
                    // The crop keeps the centered square: a 4000x3000 image starts at
                    // x=(4000-3000)/2=500 and yields 3000x3000, and a 3000x4000 one starts at
                    // y=500.
                    val cropBitmap = if (h >= w) {
                        Bitmap.createBitmap(bitmap, 0, (h - w) / 2, w, w)
                    } else {
                        Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h)
                    }

                    thumbFile = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        saveViaMediaStore(cropBitmap, maxImageFile, thumbnailsDirName, fileName)
                    } else {
                        compressToJpeg(cropBitmap, maxImageFile, thumbnailsDirName, fileName)
                    }
                    cropBitmap?.recycle()
                }
            }
            Result.success(thumbFile)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
