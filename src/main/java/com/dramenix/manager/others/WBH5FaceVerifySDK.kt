package com.dramenix.manager.others

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Records a video with the camera when a web page asks for a file, and hands it back to the
 * page's callback from the activity's onActivityResult.
 */
class WBH5FaceVerifySDK private constructor() {

    companion object {
        const val VIDEO_REQUEST = 0x11

        private val instance = WBH5FaceVerifySDK()

        @JvmStatic
        fun getInstance(): WBH5FaceVerifySDK {
            return instance
        }
    }

    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessages: ValueCallback<Array<Uri>>? = null

    fun recordVideoForApiBelow21(uploadMsg: ValueCallback<Uri>?, acceptType: String?, activity: Activity) {
        uploadMessage = uploadMsg
        recordVideo(activity)
    }

    fun recordVideoForApi21(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, activity: Activity,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        uploadMessages = filePathCallback
        recordVideo(activity)
    }

    private fun recordVideo(activity: Activity) {
        try {
            activity.startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_REQUEST)
        } catch (e: ActivityNotFoundException) {
            // No camera app: the page gets an empty answer so it can ask again.
            receiveH5FaceVerifyResult(VIDEO_REQUEST, Activity.RESULT_CANCELED, null)
        }
    }

    /**
     * Returns true when the result was the video request's.
     */
    fun receiveH5FaceVerifyResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != VIDEO_REQUEST) {
            return false
        }
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        uploadMessage?.onReceiveValue(uri)
        uploadMessages?.onReceiveValue(if (uri == null) null else arrayOf(uri))
        uploadMessage = null
        uploadMessages = null
        return true
    }
}
