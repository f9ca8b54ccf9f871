/*
 * Defines the app's image paths under filesDir and two file helpers. saveBitmap writes a bitmap as
 * PNG into filesDir/caldelio/<module>. getRealPathFromUri turns a content Uri into a file path. On
 * Android 10 and later it copies the Uri's bytes into a new timestamped cache file and returns
 * that copy's path; earlier versions read the DATA column. Exceptions are printed and give null,
 * while a null context gives an empty string.
 */
@file:JvmName("ImageFileUtils")

package com.caldelio.helper.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.caldelio.Smarthelper.config.SmartHelperApplication
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 存放应用相关的图片
 * */
val imagesDir: String
    get() = SmartHelperApplication.getInstance().filesDir.path + "/caldelio/images"

val scorecardPath: String
    get() = SmartHelperApplication.getInstance().filesDir.path + "/caldelio/images/scorecard.png"

// 保存Bitmap到文件
fun saveBitmap(bitmap: Bitmap, module: String, fileName: String?) {
    // This goes under filesDir/caldelio/<module>, not under imagesDir.
    val imageDirPath: String =
        SmartHelperApplication.getInstance().filesDir.path + "/caldelio/$module"
    // Only the parent directories are created here. FileOutputStream creates the file or
    // overwrites an existing one.
    val file = File(imageDirPath, fileName).also { f ->
        if (!f.exists())
            f.parentFile?.mkdirs()
    }
    try {
        BufferedOutputStream(FileOutputStream(file)).use { bos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos)
            bos.flush()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // The bitmap is recycled in finally, so the caller's bitmap is unusable afterwards whether
        // or not the write succeeded.
        bitmap.recycle()
    }
}

// 根据URI获取实际文件路径
fun getRealPathFromUri(context: Context?, uri: Uri): String? {
    if (context == null) {
        return ""
    }
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上版本，复制到缓存目录后返回其路径
            val projection = arrayOf(MediaStore.Images.Media._ID)
            // The query only confirms that the Uri resolves to a row; the _ID value is never read.
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    context.contentResolver.openInputStream(uri)?.use { inputStream ->
                        val file =
                            File(context.getCacheDir(), "temp_image_" + System.currentTimeMillis() + ".jpg")
                        FileOutputStream(file).use { output ->
                            inputStream.copyTo(output)
                        }
                        inputStream.close()
                        // Each call creates a new cache file, and nothing in this code deletes it.
                        return file.absolutePath
                    }
                }
            }
        } else {
            // Android 10 以下版本
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val columnIndex =
                        it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    // This returns whatever the DATA column holds for the first row.
                    return it.getString(columnIndex)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
