/*
 * Shows one bill passed in as an intent extra and lets the user delete or edit it. Delete goes
 * through a confirm dialog to DeleteBillViewModel; on code 0 it posts "ev_refresh_bill" and
 * closes, on codes 2 or 3 it shows the message and calls reLogin, and otherwise only shows the
 * message. Edit first loads bill categories, then opens AddRemarkDialogFragment with them and the
 * current bill. Updated bills arriving on "ev_refresh_bill_detail" replace billDetail and redraw
 * the views through initData.
 */
package com.dramenix.manager.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import coil.Coil
import coil.request.ImageRequest
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.MonthBillDetail
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.AddRemarkDialogFragment
import com.dramenix.manager.view.DeleteBillDialog
import com.dramenix.manager.viewmodel.BillCategoryViewModel
import com.dramenix.manager.viewmodel.DeleteBillViewModel

class BillDetailActivity : BaseActivity() {
    /**
     * Set in onCreate before any read and replaced by bus updates, so delete and edit always use
     * the latest bill held here.
     */
    private lateinit var billDetail: MonthBillDetail
    private val deleteBillViewModel by viewModels<DeleteBillViewModel>()

    private val billCategoryViewModel by viewModels<BillCategoryViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_detail)
        setTitle("账单详情")

        // The cast throws if the extra is missing or of another type; it must come before initData
        // and the click handlers, which all read billDetail.
        billDetail = intent.getSerializableExtra("billDetail") as MonthBillDetail
        initData()
        deleteBillViewModel.getDeleteBillResult().observe(this) {
            when (it.code) {
                0 -> {
                    // Posting before finish lets observers of this event reload their bill lists
                    // after the deletion.
                    LiveEventBus.get<Boolean>("ev_refresh_bill").post(true)
                    finish()
                }
                2 , 3 ->{
                    DrameNixUtils.showToast(this,it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this,it.msg)
                }
            }
        }
        findViewById<TextView>(R.id.delete_tv).setOnClickListener(View.OnClickListener {
            DeleteBillDialog(object : DeleteBillDialog.OnSureListener {
                override fun onSure() {
                    deleteBillViewModel.deleteBill(billDetail.id)
                }
            })
                .show(supportFragmentManager, "deleteBill")
        })
        DrameNixUtils.setViewClickEvent(findViewById<TextView>(R.id.edit_tv)){
            billCategoryViewModel.getBillCategory()
        }

        // Only code 0 with non-null data opens the dialog; code 0 with null data does nothing.
        billCategoryViewModel.billCategoryResult.observe(this){
            when(it.code){
                0->{
                    it.data?.let {data->
                        AddRemarkDialogFragment(data,billDetail).show(supportFragmentManager,"addRemarkDialog")
                    }
                }
                2,3->{
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else->{
                    showShortToast(it.msg)
                }
            }
        }
        // The received bill replaces the stored one entirely, then every field is redrawn.
        LiveEventBus.get<MonthBillDetail>("ev_refresh_bill_detail").observe(this){ bill ->
            billDetail = bill
            initData()
        }
    }

    private fun initData() {
        Coil.imageLoader(findViewById<ImageView>(R.id.icon_iv).context).enqueue(
            ImageRequest.Builder(findViewById<ImageView>(R.id.icon_iv).context)
                .data(billDetail.icon)
                .target(findViewById<ImageView>(R.id.icon_iv))
                .build()
        )
        findViewById<TextView>(R.id.name_tv).text = billDetail.name
        findViewById<TextView>(R.id.amount_tv).text = billDetail.amount.toString()
        findViewById<TextView>(R.id.remark_tv).text = billDetail.remark
        // Type 1 shows the income label; any other value, including 0, shows the expense label.
        findViewById<TextView>(R.id.type_tv).text = if (billDetail.type==1)"收入" else "支出"
        findViewById<TextView>(R.id.bill_date_tv).text = billDetail.yearMonthDay
        findViewById<TextView>(R.id.record_date_tv).text = billDetail.yearMonthDayCreate
        findViewById<TextView>(R.id.update_date_tv).text = billDetail.yearMonthDayUpdate
    }
}
