/*
 * Runs the second login step: it asks for an SMS code for the phone number passed in the intent,
 * shows a resend countdown and logs in with the code the user types. All requests go through
 * LoginViewModel, and the four results observed here feed into one another. A picture-captcha
 * reply opens a dialog, and a correct answer to it triggers a new SMS request. A successful login
 * saves the returned data, posts a success event, opens the main page and closes this screen.
 */
package com.dramenix.manager.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.LoginResponse
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import com.dramenix.manager.view.PicCodeDialog
import com.dramenix.manager.viewmodel.LoginViewModel

open class LoginActivity : BaseActivity() {

    private lateinit var smsCodeEdt: EditText
    private lateinit var getCodeTv: TextView
    private lateinit var loginBtn: Button
    private lateinit var smsAlertTv: TextView

    /**
     * Replaced by a new dialog each time a 150008 reply arrives; the captcha observers update or
     * dismiss whichever dialog it holds, and do nothing while it is null.
     */
    private var picCodeDialog: PicCodeDialog? = null
    /**
     * Seconds left in the resend countdown; 60 means idle, SmsHandler lowers it once per tick and
     * sets it back to 60 after it reaches 0.
     */
    private var count = 60
    private val handler = SmsHandler()

    private val loginViewModel: LoginViewModel by viewModels()

    var phoneNum: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        setTitle("注册/登录")

        // Filled from the extra that LoginStep1Activity sets after it checks the number.
        phoneNum = intent.getStringExtra("phoneNum").toString()

        smsCodeEdt = findViewById(R.id.sms_code_edt)
        getCodeTv = findViewById(R.id.get_code_tv)
        loginBtn = findViewById(R.id.login_btn)
        smsAlertTv = findViewById(R.id.sms_alert_tv)

        loginBtn.setOnClickListener {
            val smsCode = smsCodeEdt.text.toString().trim()
            // Codes shorter than four characters are rejected before any request; longer ones are
            // passed on without further checks here.
            if (smsCode.length < 4) {
                showShortToast("请输入验证码")
                return@setOnClickListener
            }

            hideSoftKeyboard()

            loginViewModel.login(this, phoneNum, smsCode)
        }

        // A new code can only be requested once the countdown has finished; in its first second
        // count is still 60, but its next tick is queued.
        getCodeTv.setOnClickListener {
            if (count != 60 || handler.hasMessages(0)) {
                return@setOnClickListener
            }
            loginViewModel.getSmsCode(this, phoneNum)
        }

        loginViewModel.loginResult.observe(this, { res ->
            if (res.code == 0) {
                // LoginStep1Activity listens for this event and finishes, so neither login screen
                // stays under the main page.
                LiveEventBus.get<Boolean>("ev_login_success").post(true)
                SPUtils.put(
                    this,
                    "sp_login_info",
                    DrameNixUtils.objToJson(res.data, LoginResponse::class.java)
                )
                startActivity(Intent(this, MainPageActivity::class.java))
                handler.removeMessages(0)
                finish()
            } else {
                showShortToast(res.msg)
            }
        })

        loginViewModel.getSmsCodeResult.observe(this, { res ->
            when (res.code) {
                0 -> {
                    smsAlertTv.text = "短信验证码已发送至$phoneNum"
                    // Starts the countdown: the first tick shows 60 at once, and each later tick
                    // follows one second after the previous one.
                    handler.sendEmptyMessage(0)
                }

                // A picture captcha has to be solved before the SMS is sent
                150008 -> {
                    // The reply's data is the Base64 captcha image; with no data, no dialog opens.
                    res.data?.let {
                        picCodeDialog = PicCodeDialog(string2Bitmap(it))
                        // Confirming sends the typed captcha for checking, and refreshing asks for
                        // a new image; both replies arrive in the observers below.
                        picCodeDialog?.setListener (object: PicCodeDialog.OnSureListener{
                            override fun onSure(picCode: String) {
                                loginViewModel.verifyPicCode(this@LoginActivity, phoneNum, picCode)
                            }

                            override fun onRefresh() {
                                loginViewModel.getPicCode(this@LoginActivity, phoneNum)
                            }
                        })
                        picCodeDialog?.show(supportFragmentManager, "picCodeDialog")

                    }
                }

                else -> showShortToast(res.msg)
            }
        })

        loginViewModel.getPicCodeResult.observe(this, { res ->
            if (res.code == 0) {
                res.data?.let {
                    // The new image goes into the dialog that is open; if there is no dialog, the
                    // result is dropped.
                    picCodeDialog?.setPicCode(string2Bitmap(it))
                }
            } else {
                showShortToast(res.msg)
            }
        })

        loginViewModel.verifyPicCodeResult.observe(this, { res ->
            if (res.code == 0) {
                // A correct captcha closes the dialog and repeats the SMS request, whose reply
                // runs through the getSmsCodeResult observer again.
                picCodeDialog?.dismiss()
                loginViewModel.getSmsCode(this, phoneNum)
            } else {
                showShortToast(res.msg)
                // A wrong captcha fetches a fresh image, so the user never retries against the old
                // one.
                loginViewModel.getPicCode(this, phoneNum)
            }
        })

        // The first SMS code is requested as soon as the screen opens, with no tap on getCodeTv
        // needed.
        loginViewModel.getSmsCode(this, phoneNum)

    }

    private fun hideSoftKeyboard() {
        if (currentFocus != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Returns null when Base64 decoding throws or when BitmapFactory cannot decode the bytes, so
     * the dialog may receive a null image.
     */
    private fun string2Bitmap(base64: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val bitmapArray: ByteArray = Base64.decode(base64, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    // Queued countdown ticks go with the screen, so none holds it after back.
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
    }

    // Drives the resend countdown, ticking once per second
    inner class SmsHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Example: with count 60 the label reads 重发(60S); text 60S starts at index 3, so the
            // span covers 3 to 6 and only the number and S take protocol_color.
            if (count > 0) {
                getCodeTv.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.nine))

                val text = "$count" + "S"
                val resendText = "重发(${text})"
                val resendSpan = SpannableString(resendText)
                resendSpan.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@LoginActivity,
                            R.color.protocol_color
                        )
                    ),
                    resendText.indexOf(text),
                    resendText.indexOf(text) + text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                getCodeTv.text = resendSpan

                // The decrement runs inside the delayed post, so each label shows the value before
                // that decrement; when count reaches 0, the next tick takes the else branch.
                postDelayed({
                    count--
                    sendEmptyMessage(0)
                }, 1000)
            } else {
                // Setting count back to 60 lets the getCodeTv click check above accept a new
                // request.
                count = 60
                getCodeTv.text = "重新获取"

                getCodeTv.setTextColor(
                    ContextCompat.getColor(
                        this@LoginActivity,
                        R.color.protocol_color
                    )
                )
            }
        }
    }
}
