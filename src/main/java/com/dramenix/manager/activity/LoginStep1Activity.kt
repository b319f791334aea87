/*
 * Reads and checks the phone number, then opens LoginActivity with it as the phoneNum extra. It
 * also finishes itself when a login succeeds.
 */
package com.dramenix.manager.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.view.EditTextWithClear

class LoginStep1Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_step1)

        setTitle("注册/登录")
        val phoneEdit = findViewById<EditTextWithClear>(R.id.phone_edt)
        val nextBtn = findViewById<Button>(R.id.next_btn)
        nextBtn.setOnClickListener {
            val phoneNum = phoneEdit.text.toString().trim()
            // Only the length and the first character are checked, so any 11-character string that
            // begins with 1 passes.
            if (phoneNum.length != 11 || !phoneNum.startsWith("1")) {
                showShortToast("请输入正确的手机号")
                return@setOnClickListener
            }

            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("phoneNum", phoneNum)
            startActivity(intent)
        }

        // Receives the event that LoginActivity posts after a successful login, so this screen
        // closes instead of staying under the main page.
        LiveEventBus.get<Boolean>("ev_login_success").observe(this) {
            finish()
        }
    }
}
