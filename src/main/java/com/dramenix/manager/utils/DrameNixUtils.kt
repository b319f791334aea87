package com.dramenix.manager.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.jeremyliao.liveeventbus.LiveEventBus
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dramenix.manager.activity.UnLoginActivity
import com.dramenix.manager.bean.LoginResponse
import com.dramenix.manager.network.BigDecimalAdapter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

object DrameNixUtils {

    /**
     * 支出分类的颜色，按位置循环使用
     */
    val OUTGO_CATEGORY_COLORS = intArrayOf(
        Color.parseColor("#FFBB45"), Color.parseColor("#FF6349"), Color.parseColor("#5B8FF9"),
        Color.parseColor("#5AD8A6"), Color.parseColor("#9270CA"), Color.parseColor("#F6903D"),
        Color.parseColor("#6DC8EC"), Color.parseColor("#FF9D4D")
    )

    /**
     * 渠道号，随请求头发送
     */
    const val channelId = 1

    /**
     * Made once and kept, so the same id goes with every request from this install.
     */
    val deviceId: String by lazy {
        var id = SPUtils.get(null, "sp_device_id", "") as String
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            SPUtils.put(null, "sp_device_id", id)
        }
        id
    }

    private val moshi = Moshi.Builder().add(BigDecimalAdapter).add(KotlinJsonAdapterFactory()).build()

    private var loginJson = ""
    private var loginResponse: LoginResponse? = null

    /**
     * Parsed from the JSON that login stores under "sp_login_info" (again only when that JSON
     * changes); null when logged out.
     */
    val loginInfo: LoginResponse?
        get() {
            val json = SPUtils.get(null, "sp_login_info", "") as String
            if (json != loginJson) {
                loginJson = json
                loginResponse = jsonToObj(json, LoginResponse::class.java)
            }
            return loginResponse
        }

    fun setViewClickEvent(view: View, listener: View.OnClickListener) {
        setViewClickEventWithMilliSecond(view, listener, 500)
    }

    /**
     * Clicks within milliSecond of the last handled one are ignored.
     */
    fun setViewClickEventWithMilliSecond(view: View, listener: View.OnClickListener, milliSecond: Long = 1000) {
        var lastClickTime = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime == 0L || now - lastClickTime >= milliSecond) {
                lastClickTime = now
                listener.onClick(it)
            }
        }
    }

    fun showToast(context: Context?, text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        Toast.makeText(context ?: Utils.getApp(), text, Toast.LENGTH_SHORT).show()
    }

    fun showToast(context: Context?, @StringRes resId: Int) {
        Toast.makeText(context ?: Utils.getApp(), resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * 登录失效或退出登录：清除登录信息，打开未登录页，其余页面收到 ev_logout 后关闭。
     * Several answers may report one lost session: only the first, while a login is stored, acts.
     */
    fun reLogin(context: Context?) {
        if (SPUtils.get(context, "sp_login_info", "") == "") return
        // Clearing the stored JSON also clears loginInfo.
        SPUtils.put(context, "sp_login_info", "")
        val ctx = context ?: Utils.getApp()
        val intent = Intent(ctx, UnLoginActivity::class.java)
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
        LiveEventBus.get<Boolean>("ev_logout").post(true)
    }

    /**
     * A null object gives "", which jsonToObj reads back as null.
     */
    fun <T> objToJson(obj: T?, clazz: Class<T>): String {
        return if (obj == null) "" else moshi.adapter(clazz).toJson(obj)
    }

    fun <T> jsonToObj(json: String?, clazz: Class<T>): T? {
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return try {
            moshi.adapter(clazz).fromJson(json!!)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Two decimals, rounded half up: 12.345 shows "12.35"; null shows "0.00".
     */
    fun formatAmount(amount: Double?): String {
        return BigDecimal.valueOf(amount ?: 0.0).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    fun getPackageInfo(context: Context): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            null
        }
    }
}
