/*
 * Shows the consent screen, making each bracketed agreement title a tappable link and recording
 * the user's choice. Each link builds a JSON string (url plus a config with shouldNavi and title)
 * and hands it to WebViewActivity. Agreeing saves the consent flag, runs the application's init
 * and requests configuration. The observer on configureResult then either stores the update config
 * and moves to UnLoginActivity, or shows the returned message. Disagreeing only closes the screen.
 */
package com.dramenix.manager.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.UpdateConfig
import com.dramenix.manager.others.App
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import com.dramenix.manager.viewmodel.ConfigureViewModel
import android.content.Intent
import org.json.JSONObject

class ProtocolActivity : BaseActivity() {

    /**
     * Activity-scoped view model; its configureResult is observed below and getConfigures is
     * called only from the agree handler.
     */
    private val configureViewModel: ConfigureViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        val str = "亲爱的用户，欢迎来到示例。\n请仔细阅读并理解《用户协议》和《隐私协议》"
        // Both titles are six characters including the corner brackets, so each span runs from its
        // index to index + 6.
        val textIndex = str.indexOf("《用户协议》")
        val textPrivacyIndex = str.indexOf("《隐私协议》")

        val span = SpannableString(str)
        val userClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val jsonObject = JSONObject()
                jsonObject.put("url", "https://agreement.example/agreement/service/index.html")
                val config = JSONObject()
                config.put("shouldNavi", true)
                config.put("title", "用户协议")
                jsonObject.put("config", config)
                WebViewActivity.startActivity(this@ProtocolActivity, jsonObject.toString())
            }

            // super runs first so the default link styling is applied, then its colour and
            // underline are overridden.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FE9B06")
                ds.isUnderlineText = false
            }
        }
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span but text inserted at
        // the end does not.
        span.setSpan(userClickableSpan, textIndex, textIndex + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val jsonObject = JSONObject()
                jsonObject.put("url", "https://agreement.example/agreement/privacy/index.html")
                val config = JSONObject()
                config.put("shouldNavi", true)
                config.put("title", "隐私协议")
                jsonObject.put("config", config)
                WebViewActivity.startActivity(this@ProtocolActivity, jsonObject.toString())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FE9B06")
                ds.isUnderlineText = false
            }
        }
        span.setSpan(
            privacyClickableSpan,
            textPrivacyIndex,
            textPrivacyIndex + 6,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

// 使点击内容生效
        findViewById<TextView>(R.id.tv1).movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the tapped link from flashing a selection background.
        findViewById<TextView>(R.id.tv1).highlightColor = Color.TRANSPARENT
        findViewById<TextView>(R.id.tv1).text = span


        val text2 = "1.在您使用本产品及后台运行过程中，可能需要您授权定位、通知、存储、通讯录、通话记录、IMSI，IMEI，MAC地址和设备序列号等访问权限，具体使用情况详见《隐私协议》。您可以在设备[设置]功能中随时关闭部分或者全部权限；"
        val text2PrivacyIndex = text2.indexOf("《隐私协议》")
        val span2 = SpannableString(text2)

        // The same privacy span object is attached here to a second SpannableString, so both
        // TextViews open the same privacy page.
        span2.setSpan(
            privacyClickableSpan,
            text2PrivacyIndex,
            text2PrivacyIndex + 6,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv2).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv2).highlightColor = Color.TRANSPARENT
        findViewById<TextView>(R.id.tv2).text = span2


        DrameNixUtils.setViewClickEvent(findViewById<TextView>(R.id.disagree_btn), {
            finish()
        })

        DrameNixUtils.setViewClickEvent(findViewById<TextView>(R.id.agree_btn), {
            // The flag is saved before init and the config request, so it is stored even if the
            // request later fails.
            SPUtils.put(this, "sp_agree_protocol", true)
            val app = application as App
            app.init()
            configureViewModel.getConfigures()
        })


        // Code 0 means success; a null data still navigates on, it just skips saving the update
        // config.
        configureViewModel.configureResult.observe(this) {
            if (it.code == 0) {
                it.data?.let { res ->
                    SPUtils.put(
                        this,
                        "sp_update_config",
                        DrameNixUtils.objToJson(res.updateConfig, UpdateConfig::class.java)
                    )
                }
                // Finishing after starting UnLoginActivity removes this screen from the back
                // stack.
                startActivity(Intent(this, UnLoginActivity::class.java))
                finish()
            } else showShortToast(it.msg)
        }
    }
}
