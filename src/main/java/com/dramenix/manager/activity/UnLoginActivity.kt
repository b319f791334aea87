/*
 * Logged-out entry screen where login is allowed only after the agreement checkbox is ticked.
 * Unticked login taps reveal an alert. Ticking hides the alert, but unticking does not bring it
 * back. The agreement sentence gets two clickable spans, each opening WebViewActivity with a JSON
 * string holding a url and a config that sets the title and a navigation flag. The screen closes
 * itself when a login success event is posted.
 */
package com.dramenix.manager.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import kotlinx.android.synthetic.main.activity_unlogin.*
import org.json.JSONObject

class UnLoginActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlogin)
        // When the box is ticked, this button does nothing.
        wx_login_btn.setOnClickListener {
            if (!check_box.isChecked) {
                protocol_alert_tv.visibility = View.VISIBLE
            }
        }
        phone_login_btn.setOnClickListener {
            if (!check_box.isChecked) {
                protocol_alert_tv.visibility = View.VISIBLE
            } else {
                startActivity(Intent(this, LoginStep1Activity::class.java))
            }
        }
        check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                protocol_alert_tv.visibility = View.INVISIBLE
            }
        }
        // Toggling the box through this button also fires the checked listener above.
        check_btn.setOnClickListener {
            check_box.isChecked = !check_box.isChecked
        }
        val protocolStr = "同意并已阅读《用户协议》和《隐私协议》"
        val protocolSpan = SpannableString(protocolStr)
        val userClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // WebViewActivity receives the whole request as one JSON string, with a url and a
                // nested config object.
                val webData = JSONObject()
                webData.put("url", "https://docs.example/agreement/service/index.html")
                val webConfig = JSONObject()
                webConfig.put("shouldNavi", true)
                webConfig.put("title", "用户协议")
                webData.put("config", webConfig)
                WebViewActivity.startActivity(this@UnLoginActivity, webData.toString())
            }

            // Draws the link text orange with no underline; the onClick above handles the tap.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FE9B06")
                ds.isUnderlineText = false
            }
        }
        // The span starts where "《用户协议》" is found and ends 6 characters later, which is that
        // title's length with both brackets, so the brackets are included in the link.
        protocolSpan.setSpan(userClickableSpan, protocolStr.indexOf("《用户协议》", 0, false),
            protocolStr.indexOf("《用户协议》", 0, false) + 6,
            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val webData = JSONObject()
                webData.put("url", "https://docs.example/agreement/privacy/index.html")
                val webConfig = JSONObject()
                webConfig.put("shouldNavi", true)
                webConfig.put("title", "隐私协议")
                webData.put("config", webConfig)
                WebViewActivity.startActivity(this@UnLoginActivity, webData.toString())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FE9B06")
                ds.isUnderlineText = false
            }
        }
        // Same bounds rule as above: "《隐私协议》" is also 6 characters including its brackets.
        protocolSpan.setSpan(privacyClickableSpan, protocolStr.indexOf("《隐私协议》", 0, false),
            protocolStr.indexOf("《隐私协议》", 0, false) + 6,
            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the clickable spans would not receive taps; the transparent
        // highlight removes the pressed background.
        protocol_tv.movementMethod = LinkMovementMethod.getInstance()
        protocol_tv.highlightColor = Color.TRANSPARENT
        protocol_tv.text = protocolSpan

        LiveEventBus.get<Boolean>("ev_login_success").observe(this) {
            finish()
        }
    }

}
