/*
 * Opens a web page described by a JSON string in the intent extra. startActivity packs the JSON,
 * and onCreate parses it for the url and the optional title bar. Results from activities started
 * for the page come back through onActivityResult to the shared WBH5FaceVerifySDK instance.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.others.H5FaceWebChromeClient
import com.dramenix.manager.others.WBH5FaceVerifySDK
import org.json.JSONObject

/**
 * 网页页面，接收 {"url":…,"config":{"shouldNavi":Boolean,"title":String?}}
 */
class WebViewActivity : BaseActivity() {

    companion object {
        private const val WEB_JSON = "web_json"

        /**
         * With a null context nothing starts; the json is passed as given and parsed only in
         * onCreate.
         */
        fun startActivity(context: Context?, json: String) {
            context?.startActivity(Intent(context, WebViewActivity::class.java).putExtra(WEB_JSON, json))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // A missing extra parses as an empty object, so config is null, the title bar is hidden,
        // and optString gives an empty url.
        val json = JSONObject(intent.getStringExtra(WEB_JSON) ?: "{}")
        val config = json.optJSONObject("config")
        // The title bar shows only when the config asks for it.
        if (config != null && config.optBoolean("shouldNavi")) {
            setTitle(config.optString("title"))
        } else {
            findViewById<View>(R.id.title_layout).visibility = View.GONE
        }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = H5FaceWebChromeClient(this)
        webView.loadUrl(json.optString("url"))
    }

    /**
     * Every result is forwarded here; receiveH5FaceVerifyResult acts only on VIDEO_REQUEST and
     * returns false for other request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The recorded video goes back to the page that asked for it.
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)
    }
}
