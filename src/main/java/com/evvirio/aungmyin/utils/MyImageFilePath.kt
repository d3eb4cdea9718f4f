/*
 * getPath first checks whether the Uri is a document Uri and branches on its authority. Each
 * branch either builds a path directly or turns the Uri into a content Uri. Other Uris are handled
 * by their scheme. getDataColumn does every content lookup by reading the first row of the DATA
 * column.
 */
package com.evvirio.aungmyin.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Resolves an image Uri (document, MediaStore content or file Uri) to a file path, or null when
 * the provider does not expose one.
 */
object MyImageFilePath {

    fun getPath(context: Context, uri: Uri): String? {
        // A document Uri whose authority matches none of the three cases falls through to null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // "primary:DCIM/x.jpg" lies on the primary external storage.
                    val split = docId.split(":")
                    // Documents on any volume other than "primary" return null.
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    // Drops the four-character "raw:" prefix and returns the rest as the path.
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    // An id that is not a number makes getPath return null instead of building the
                    // Uri.
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), docId.toLongOrNull() ?: return null
                    )
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    // "image:42" is row 42 of the images table.
                    val split = docId.split(":")
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    // The part after the colon becomes the _id argument, so only that row is read.
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
            return null
        }
        // A content Uri that is not a document Uri is queried as it is; a file Uri yields its path
        // with no lookup.
        return when {
            "content".equals(uri.scheme, ignoreCase = true) -> getDataColumn(context, uri, null, null)
            "file".equals(uri.scheme, ignoreCase = true) -> uri.path
            else -> null
        }
    }

    /**
     * Returns null when the resolver gives no cursor, the cursor has no rows, or the DATA column
     * is missing. use closes the cursor on every path.
     */
    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val column = MediaStore.MediaColumns.DATA
        context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(column)
                // getString may still return null when the stored value is null.
                if (index >= 0) return cursor.getString(index)
            }
        }
        return null
    }
}
