package com.dramenix.manager

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dramenix.manager.bean.LoginResponse
import com.dramenix.manager.network.retrofit
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import com.dramenix.stubserver.StubServer
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The phone's part under Robolectric: starts the activities the app asks for, finishes the ones it
 * closes, hands results back, runs the main looper and its clock, and waits for the app's calls
 * to the stand-in server, which runs in this process.
 */
object Host {
    val server: StubServer by lazy {
        StubServer(0).start().also { System.setProperty("dramenix.baseUrl", "http://127.0.0.1:${it.port}/") }
    }

    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Activity?)

    private val stack = mutableListOf<Screen>()
    private val http = OkHttpClient()
    private var mobiles = 13800000000L + (System.nanoTime() % 1000000) * 100

    /** Intents for other apps (the installer, the camera), which this host only records. */
    val outside = mutableListOf<Intent>()

    val top: Activity get() = stack.last().controller.get()

    val activities: List<Activity> get() = stack.map { it.controller.get() }

    /** A new mobile number, so every test has its own user on the shared server. */
    fun newMobile(): String = (mobiles++).toString()

    /** Resets what lives longer than one test in this process: the screens and the intents for other apps. */
    fun reset() {
        server
        // The app's event bus outlives a test in this process: the last test's screens stop listening to it.
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }.get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
        stack.clear()
        outside.clear()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    /** Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent, null)
        settle()
        return top
    }

    /** Opens a screen directly, as the code that starts it would. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T {
        start(intent.setClass(RuntimeEnvironment.getApplication(), cls), stack.lastOrNull()?.controller?.get())
        settle()
        @Suppress("UNCHECKED_CAST")
        return top as T
    }

    private fun start(intent: Intent, caller: Activity?) {
        stack.lastOrNull()?.controller?.pause()
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The extras cross to the new screen marshalled, as on a phone, not as the caller's own objects.
        val parcel = android.os.Parcel.obtain().apply { intent.writeToParcel(this, 0); setDataPosition(0) }
        val copy = Intent.CREATOR.createFromParcel(parcel).apply { parcel.recycle(); setExtrasClassLoader(cls.classLoader) }
        stack.add(Screen(Robolectric.buildActivity(cls, copy).setup(), intent, caller))
    }

    /**
     * Runs the app until it is quiet: the main looper's tasks, [clockMs] of its clock in steps,
     * the calls to the server, screens started and finished.
     */
    fun settle(clockMs: Long = 1200) {
        var elapsed = 0L
        val deadline = System.currentTimeMillis() + 20000
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() > 0) {
                Thread.sleep(5)
                continue
            }
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                val cleared = stack.lastOrNull { next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && it.intent.component?.className == next.component?.className }
                if (cleared != null) {
                    stack.drop(stack.indexOf(cleared) + 1).forEach { it.controller.get().finish() }
                } else if (next.component != null && next.component!!.packageName == RuntimeEnvironment.getApplication().packageName) {
                    start(next, stack.lastOrNull()?.controller?.get())
                } else outside.add(next)
                continue
            }
            if (reapFinished()) continue
            if (elapsed >= clockMs) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            elapsed += 100
        }
        throw AssertionError("the app did not settle")
    }

    private fun reapFinished(): Boolean {
        val done = stack.lastOrNull { it.controller.get().isFinishing } ?: return false
        val wasTop = done === stack.last()
        val activity = done.controller.get()
        // Screens under the top one are already paused.
        (if (wasTop) done.controller.pause() else done.controller).stop().destroy()
        stack.remove(done)
        val caller = done.caller
        if (caller != null && stack.any { it.controller.get() === caller }) {
            val shadow = shadowOf(activity)
            try {
                shadowOf(caller).receiveResult(done.intent, shadow.resultCode, shadow.resultIntent)
            } catch (e: Exception) {
                // it was not started for a result
            }
        }
        if (wasTop) stack.lastOrNull()?.controller?.resume()
        return true
    }

    /** The top screen made again from its saved state, as after a rotation. */
    fun recreate() {
        stack.last().controller.recreate()
        settle()
    }

    /** Goes back from the top screen, as the back key does. */
    fun back() {
        top.onBackPressed()
        settle()
    }

    fun click(view: View) {
        check(view.performClick()) { "nothing handles a click on $view" }
        settle()
    }

    fun click(id: Int, root: View = top.window.decorView) = click(root.findViewById<View>(id))

    /** Clicks the visible view whose text is [text], on the top screen or its dialogs. */
    fun click(text: String) = click(findText(text) ?: throw AssertionError("no \"$text\" on ${top.javaClass.simpleName}: ${texts()}"))

    fun type(id: Int, text: String, root: View = top.window.decorView) {
        root.findViewById<EditText>(id).setText(text)
        settle(0)
    }

    /** Every root that shows: the top screen and its dialog fragments. */
    fun roots(): List<View> {
        val roots = mutableListOf<View>()
        (top as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { f ->
            if (f is DialogFragment) f.dialog?.window?.decorView?.let { roots.add(it) }
            f.childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { c -> c.dialog?.window?.decorView?.let { roots.add(it) } }
        }
        roots.add(top.window.decorView)
        return roots
    }

    fun findText(text: String): View? {
        for (root in roots()) views(root).firstOrNull { it is TextView && it.text.toString() == text }?.let { return it }
        return null
    }

    /** The texts that show, top dialog first. */
    fun texts(): List<String> = roots().flatMap { root ->
        views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }
    }

    /** The id's text, on the top screen or under [root]. */
    fun text(id: Int, root: View = top.window.decorView): String = root.findViewById<TextView>(id).text.toString()

    /** The views that show under [view], itself first. */
    fun views(view: View = top.window.decorView): List<View> {
        if (!view.isShown) return emptyList()
        val out = mutableListOf(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) out += views(view.getChildAt(i))
        return out
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A user signed in on the server, stored as the sign-in screen stores it. */
    fun signIn(mobile: String = newMobile()): LoginResponse {
        post("/api/user-device/verify/getSmsCode", "mobile" to mobile, "checkReg" to "0")
        post("/api/user-device/verify/verifyGraphicCode", "mobile" to mobile, "graphicCode" to server.graphicCode(mobile)!!)
        post("/api/user-device/verify/getSmsCode", "mobile" to mobile, "checkReg" to "0")
        val data = JSONObject(post("/api/user-device/login/sms", "mobile" to mobile, "smsCode" to server.smsCode(mobile)!!)).getJSONObject("data")
        val login = LoginResponse(data.getString("mobile"), data.getString("accessToken"), data.getLong("bookId"))
        SPUtils.put(null, "sp_agree_protocol", true)
        SPUtils.put(null, "sp_login_info", DrameNixUtils.objToJson(login, LoginResponse::class.java))
        return login
    }

    /** A call to the server as the app makes it, with the signed-in user's token. */
    fun post(path: String, vararg form: Pair<String, String>): String {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${server.port}$path").post(body)
        DrameNixUtils.loginInfo?.let { request.header("XR-AccessToken", it.accessToken) }
        return http.newCall(request.build()).execute().use { it.body!!.string() }
    }
}
