/*
 * Queues a PDF download with the system DownloadManager, which fetches the file in the background
 * after downloadPdf returns.
 */
package com.garlano.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Hands the file to Android's DownloadManager, saved as "<title>.pdf" in the public Downloads folder.
 */
class DownloadManagerHelper {

    companion object {

        fun downloadPdf(context: Context, url: String, title: String) {
            // The title appears in the notification shown during and after the download and, with
            // .pdf added, names the file.
            val request = DownloadManager.Request(Uri.parse(url))
                    .setTitle(title)
                    .setMimeType("application/pdf")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$title.pdf")
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The returned download id is not kept, so nothing here can query or cancel the
            // download later.
            downloadManager.enqueue(request)
        }
    }
}
