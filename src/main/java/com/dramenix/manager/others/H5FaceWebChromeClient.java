/*
 * Supplies the WebView chrome callbacks for a face-verification web page. Console output goes to
 * Logcat, and file-chooser requests from both the old and the current WebView entry points are
 * passed to WBH5FaceVerifySDK along with the stored activity. Permission requests are granted only
 * for one fixed HTTPS host. The JS prompt and confirm overrides keep the default behaviour.
 */
package com.dramenix.manager.others;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class H5FaceWebChromeClient extends WebChromeClient {
    private static final String TAG = "H5FaceWebChromeClient";
    private Activity activity;

    public H5FaceWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * 通过webview执行console.xxx(...)方法的时候可以将相关log打印到控制台
     *
     * @param consoleMessage 可获取控制台log以及log相关信息（内容的长度 行号 sourceId等 ）
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs at error level under a fixed tag so page output is easy to filter. Only the message
        // text is kept.
        Log.e("+++H5Console+++", consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * This is not an override: older WebView builds find this hidden method by name, so its
     * signature has to stay as it is.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg,acceptType, activity);
    }

    /**
     * The capture hint is ignored, so both variants take the same path.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg,acceptType, activity);
    }

    /**
     * for Android 5.0以上，系统调用的方法
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView,  valueCallback,activity, fileChooserParams);

        // Returning true tells WebView the chooser is handled here, so the callback given to the
        // SDK has to be answered there.
        return true;
    }

    /**
     * 仅对人脸核身页面的来源授予其请求的权限
     */
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Requests are granted only on API 22 and up. Any request failing a check here gets
        // neither grant nor deny from this method.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (request != null && request.getOrigin() != null
                    && "https".equals(request.getOrigin().getScheme())
                    && "miniprogram-kyc.tencentcloudapi.com".equals(request.getOrigin().getHost())) {
                request.grant(request.getResources());
            }
        }
    }
}
