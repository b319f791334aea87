/*
 * Shows the user's profile: avatar, account, nickname, gender and whether a mobile number is
 * bound. onCreate registers the observer on personInfoResult and then calls getPersonInfo, and the
 * observer fills the views from the result. Codes 2 and 3 show the message and send the user to
 * log in again. Any other non-zero code only shows the message.
 */
package com.dramenix.manager.activity

import android.os.Bundle
import androidx.activity.viewModels
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.PersonInfoViewModel
import kotlinx.android.synthetic.main.activity_person_info.*

class PersonInfoActivity : BaseActivity() {

    private val personInfoViewModel: PersonInfoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_info)
        setTitle("个人信息")
        personInfoViewModel.personInfoResult.observe(this, { result ->
            when(result.code){
                0 -> {
                    val response = result.data
                    // A success with no data leaves every view as it is.
                    if (response != null) {
                        // load the avatar cropped to a circle
                        val request = ImageRequest.Builder(head_iv.context)
                            .data(response.headImgUrl)
                            .target(head_iv)
                            .transformations(CircleCropTransformation())
                            .build()
                        Coil.imageLoader(head_iv.context).enqueue(request)
                        // The account value is turned into a string for the text view.
                        id_tv.text = response.account.toString()
                        name_tv.text = response.nickname
                        // Only gender codes 1 and 2 map to a label. Any other value shows blank
                        // text.
                        gender_tv.text = when(response.gender){
                            1 -> "男"
                            2 -> "女"
                            else -> ""
                        }
                        // Shows only whether a number is bound, never the number itself. A null or
                        // empty number counts as unbound.
                        phone_tv.text = if (response.mobile.isNullOrEmpty()) "未绑定" else "已绑定"
                    }
                }
                // codes 2 and 3 mean the login is no longer valid
                2, 3 -> {
                    DrameNixUtils.showToast(this, result.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, result.msg)
                }
            }
        })
        personInfoViewModel.getPersonInfo()
    }
}
