/*
 * Collects a name, amount, optional card number and remark for an asset, either creating one from
 * an AssetOrDebtSub template or changing an existing AssetDetail, as chosen by the isAdd extra.
 * startActivity packs the flag and the matching serializable object into the Intent. onCreate
 * reads them back, then initData shapes and prefills the form from that object's category and
 * direction before the save button is wired. Saving checks name and amount, then addAsset or
 * editAsset builds a request for AddAssetViewModel, and two LiveData observers handle the replies.
 * A successful add returns to AssetManagerActivity, while a successful edit just finishes.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AddAssetRequest
import com.dramenix.manager.bean.AssetDetail
import com.dramenix.manager.bean.AssetOrDebtSub
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.DigitInputFilter
import com.dramenix.manager.viewmodel.AddAssetViewModel
import com.dramenix.manager.viewmodel.EditAssetRequest

class AddOrEditAssetActivity : BaseActivity() {

    private var isAdd : Boolean = true

    private var assetOrDebtSub: AssetOrDebtSub? = null
    private var assetDetail : AssetDetail? = null
    companion object {

        private const val IS_ADD = "isAdd"
        private const val ASSET_OR_DEBT_SUB = "assetOrDebtSub"
        private const val ASSET_DETAIL = "assetDetail"

        /**
         * @param isAdd 是否添加资产  true 是添加资产，false 是编辑资产
         * @param assetOrDebtSub 添加的资产模板
         * @param assetDetail 需要编辑的资产信息
         */
        fun startActivity(context: Context, isAdd: Boolean, assetOrDebtSub: AssetOrDebtSub? = null, assetDetail: AssetDetail? = null) {
            val intent = Intent(context, AddOrEditAssetActivity::class.java)
            intent.putExtra(IS_ADD,isAdd)
            intent.putExtra(ASSET_OR_DEBT_SUB,assetOrDebtSub)
            intent.putExtra(ASSET_DETAIL,assetDetail)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_or_edit_asset)
        // Defaults to add mode when the extra is absent, so the caller must then pass an
        // AssetOrDebtSub, or the non-null cast below throws.
        isAdd = intent.getBooleanExtra(IS_ADD, true)
        if (isAdd){
            assetOrDebtSub = intent.getSerializableExtra(ASSET_OR_DEBT_SUB) as AssetOrDebtSub
        }else{
            assetDetail = intent.getSerializableExtra(ASSET_DETAIL) as AssetDetail
        }
        // In add mode the title is "添加" followed by the template name; in edit mode it is a fixed
        // "编辑".
        setTitle(if (isAdd) "添加${assetOrDebtSub?.name}" else "编辑")
        initData()
        // Assigning a new array replaces any filters set in the layout, leaving DigitInputFilter
        // as the only one.
        findViewById<EditText>(R.id.amount_edt).filters = arrayOf(DigitInputFilter())
        // Code 0 returns to the asset list; codes 2 and 3 show the message and call reLogin; any
        // other code only shows the message and keeps the form open for another try.
        addAssetViewModel.addAssetResult.observe(this, {
            when(it.code){
                0 -> {
                    val intent = Intent(this,AssetManagerActivity::class.java)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing AssetManagerActivity in the
                    // task and removes the activities above it instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    finish()
                }
                2,3 -> {
                    DrameNixUtils.showToast(this,it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this,it.msg)
                }
            }
        })

        addAssetViewModel.editAssetResult.observe(this,{
            when(it.code){
                0 -> {
                    finish()
                }
                2,3 -> {
                    DrameNixUtils.showToast(this,it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this,it.msg)
                }
            }
        })

        val saveBtn = findViewById<Button>(R.id.save_btn)
        DrameNixUtils.setViewClickEvent(saveBtn, {
            // The name is trimmed only for this check, so a name of spaces alone is rejected, but
            // addAsset and editAsset send it untrimmed.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.name_edt).text.toString().trim())){
                DrameNixUtils.showToast(this,"请输入名称")
                return@setViewClickEvent
            }
            // The amount is not trimmed here.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.amount_edt).text.toString())){
                DrameNixUtils.showToast(this,"请输入金额")
                return@setViewClickEvent
            }
            if (isAdd){
                addAsset()
            }else{
                editAsset()
            }
        })

    }


    /**
     * The viewModels() delegate is lazy, so declaring it after onCreate is fine; it is created on
     * first use in onCreate.
     */
    private val addAssetViewModel : AddAssetViewModel by viewModels()

    private fun addAsset(){
        val assetsCategoryId = assetOrDebtSub!!.assetsCategoryId
        val subCategoryId = assetOrDebtSub!!.id
        val name = findViewById<EditText>(R.id.name_edt).text.toString()
        val balance = findViewById<EditText>(R.id.amount_edt).text.toString()
        // Stays null when the card field is empty, so the request carries null instead of an empty
        // string; editAsset does the same.
        var cardLastFourNum : String? = null
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.card_num_edt).text.toString())){
            cardLastFourNum = findViewById<EditText>(R.id.card_num_edt).text.toString()
        }
        val remarks = findViewById<EditText>(R.id.remark_edt).text.toString().trim()
        addAssetViewModel.addAsset(AddAssetRequest(assetsCategoryId,subCategoryId,name,balance,cardLastFourNum,remarks))
    }
    private fun editAsset(){
        val id = assetDetail!!.id
        val name = findViewById<EditText>(R.id.name_edt).text.toString()
        val balance = findViewById<EditText>(R.id.amount_edt).text.toString()
        var cardLastFourNum : String? = null
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.card_num_edt).text.toString())){
            cardLastFourNum = findViewById<EditText>(R.id.card_num_edt).text.toString()
        }
        val remarks = findViewById<EditText>(R.id.remark_edt).text.toString().trim()
        addAssetViewModel.editAsset(EditAssetRequest(id,name, balance,cardLastFourNum,remarks))
    }

    private fun initData(){
        // The form is driven by the template when adding and by the stored asset when editing;
        // each !! relies on onCreate having filled the matching field.
        val category = if (isAdd) assetOrDebtSub!!.category else assetDetail!!.category
        val direction = if (isAdd) assetOrDebtSub!!.direction else assetDetail!!.direction
        // Categories 1 and 3 lock the name field and, when adding, fill it with the template name;
        // 2 and 4 only set a hint; 3 and 4 also show the card-number row; any other value keeps
        // the layout defaults.
        when(category){
            1 -> {
                findViewById<EditText>(R.id.name_edt).isEnabled = false
                if (isAdd){
                    findViewById<EditText>(R.id.name_edt).setText(assetOrDebtSub!!.name)
                }
            }
            2 -> {
                findViewById<EditText>(R.id.name_edt).hint = "请输入自定义名称"
            }
            3 -> {
                findViewById<EditText>(R.id.name_edt).isEnabled = false
                if (isAdd){
                    findViewById<EditText>(R.id.name_edt).setText(assetOrDebtSub!!.name)
                }
                findViewById<ConstraintLayout>(R.id.card_num_layout).visibility = View.VISIBLE
                if (direction == 1){
                    findViewById<TextView>(R.id.amount).text = "余额"
                }

                if (!isAdd){
                    findViewById<EditText>(R.id.card_num_edt).setText(assetDetail!!.cardLastFourNum)
                }
            }
            4 -> {
                findViewById<ConstraintLayout>(R.id.card_num_layout).visibility = View.VISIBLE
                if (direction == 1){
                    findViewById<TextView>(R.id.amount).text = "余额"
                }

                if (!isAdd){
                    findViewById<EditText>(R.id.card_num_edt).setText(assetDetail!!.cardLastFourNum)
                }
                findViewById<EditText>(R.id.name_edt).hint = "请输入银行名称"
            }
        }

        // Runs after the when, so for every category a direction of -1 sets the amount label to
        // "欠款"; a direction of 1 relabels it to "余额" only for categories 3 and 4.
        if (direction == -1){
            findViewById<TextView>(R.id.amount).text = "欠款"
        }

        // Runs after the category setup, so in edit mode the stored name appears even in a locked
        // name field.
        if (!isAdd){
            findViewById<EditText>(R.id.name_edt).setText(assetDetail!!.name)
            findViewById<EditText>(R.id.amount_edt).setText(assetDetail!!.balance.toString())
            findViewById<EditText>(R.id.remark_edt).setText(assetDetail!!.remark)
        }
    }
}
