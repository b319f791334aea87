/*
 * Builds the settings screen, which shows the installed version name and links each row to an
 * action: logout after confirmation, loading bill categories, checking for updates, and opening
 * the two agreement pages in WebViewActivity. The category and update rows only start view-model
 * requests. Their results come back through the two LiveData observers registered at the end of
 * onCreate, which then open CategorySettingActivity or show the update dialog. updateDialog is
 * kept as a field so a repeated update check can see whether a dialog is already on screen.
 */
package com.dramenix.manager.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.DeleteBillDialog
import com.dramenix.manager.view.VersionUpdateDialog
import com.dramenix.manager.viewmodel.BillCategoryViewModel
import com.dramenix.manager.viewmodel.ConfigureViewModel
import com.dramenix.manager.viewmodel.LoginViewModel
import org.json.JSONObject

class SettingActivity : BaseActivity() {

    /**
     * Null until the first check that reports an update, then holds the last dialog created.
     */
    private var updateDialog: VersionUpdateDialog? = null

    private val loginViewModel by viewModels<LoginViewModel>()
    private val billCategoryViewModel by viewModels<BillCategoryViewModel>()
    private val configureViewModel by viewModels<ConfigureViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle("设置")

        val versionTv = findViewById<TextView>(R.id.version_tv)

        val versionInfo = DrameNixUtils.getPackageInfo(this)
        // If getPackageInfo returns null, the safe call puts the text "null" after the prefix.
        versionTv.text = "当前版本V"+versionInfo?.versionName

        val logoutButton = findViewById<Button>(R.id.logout_btn)
        DrameNixUtils.setViewClickEvent(logoutButton, {
            val dialog = DeleteBillDialog(object :DeleteBillDialog.OnSureListener{
                override fun onSure() {
                    // Logout is requested on the view model before reLogin is called with this
                    // activity.
                    loginViewModel.logout()
                    DrameNixUtils.reLogin(this@SettingActivity)
                }
            },"是否确认登出本账号？","")
            dialog.show(supportFragmentManager,"logoutDialog")
        })

        val categoryLayout = findViewById<ConstraintLayout>(R.id.category_layout)
        DrameNixUtils.setViewClickEvent(categoryLayout, {
            billCategoryViewModel.getBillCategory()
        })

        val updateLayout = findViewById<ConstraintLayout>(R.id.update_layout)
        DrameNixUtils.setViewClickEvent(updateLayout, {
            configureViewModel.getConfigures()
        })

        val userProtocolLayout = findViewById<ConstraintLayout>(R.id.user_protocol_layout)
        DrameNixUtils.setViewClickEvent(userProtocolLayout, {
            // The page is passed as a JSON string with "url" and a nested "config" object holding
            // "shouldNavi" and "title". The privacy row below builds the same shape.
            val webJson = JSONObject()
            webJson.put("url","https://agreement-host.example/agreement/service/index.html")
            val config = JSONObject()
            config.put("shouldNavi",true)
            config.put("title","用户协议")
            webJson.put("config",config)
            WebViewActivity.startActivity(this,webJson.toString())
        })

        val privacyProtocolLayout = findViewById<ConstraintLayout>(R.id.privacy_protocol_layout)
        DrameNixUtils.setViewClickEvent(privacyProtocolLayout, {
            val webJson = JSONObject()
            webJson.put("url","https://agreement-host.example/agreement/privacy/index.html")
            val config = JSONObject()
            config.put("shouldNavi",true)
            config.put("title","隐私协议")
            webJson.put("config",config)
            WebViewActivity.startActivity(this,webJson.toString())
        })

        billCategoryViewModel.billCategoryResult.observe(this,{
            when(it.code){
                // Null data does nothing.
                0-> it.data?.run {
                    // Inside run, this is the loaded data, so the activity has to be named with
                    // this@SettingActivity.
                    CategorySettingActivity.startActivity(this@SettingActivity,this,false)
                }
                // session is no longer valid
                2, 3->{
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else-> showShortToast(it.msg)
            }
        })

        configureViewModel.configureResult.observe(this,{
            if(it.code==0){
                it.data?.run {
                    // A value of 0 only shows a toast. Any other value, for example 1, goes on to
                    // the dialog branch.
                    if(this.updateConfig.constraintUpdate==0){
                        showShortToast("当前为最新版本无需更新")
                    }else{
                        // only show a new update dialog when none is visible
                        if(!(updateDialog?.dialog?.isShowing == true)){
                            updateDialog = VersionUpdateDialog(this.updateConfig)
                            updateDialog?.show(supportFragmentManager,"updateDialog")
                        }
                    }
                }
            }else{
                // Every non-zero code, 2 and 3 included, only shows the message here and does not
                // call reLogin.
                showShortToast(it.msg)
            }
        })
    }
}
