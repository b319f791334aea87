/*
 * Shows a two-tab screen for editing income and expense bill categories, taking a
 * BillCategoryResponse and the starting tab from the intent extras. onCreate strips the settings
 * entry and discards any fragments the system restored. onTabSelected then creates one
 * CategorySettingFragment per tab on first use and switches between them with hide and show, so
 * each keeps its state while the activity lives. On leaving, onBackPressed copies each opened
 * fragment's list and moreList into allCategory and posts it on the "ev_refresh_category_list"
 * LiveEventBus channel.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.BillCategoryResponse
import com.dramenix.manager.fragment.CategorySettingFragment
import com.dramenix.manager.utils.BarUtils
import kotlinx.android.synthetic.main.activity_category_setting.*

class CategorySettingActivity : BaseActivity() {

    companion object {
        private const val BILL_CATEGORY = "bill_category"
        private const val IS_INCOME = "is_income"
        /**
         * isIncome chooses which tab is shown first; the category response travels as a
         * Serializable extra.
         */
        fun startActivity(context: Context, allCategory: BillCategoryResponse, isIncome: Boolean) {
            val intent = Intent(context, CategorySettingActivity::class.java)
            intent.putExtra(BILL_CATEGORY, allCategory)
            intent.putExtra(IS_INCOME, isIncome)
            context.startActivity(intent)
        }
    }


    private lateinit var allCategory: BillCategoryResponse
    private var isIncome = false //在支出Tab 还是收入Tab

    // Stays null until its tab is first shown, which is how onBackPressed knows to skip a tab the
    // user never opened.
    private var inCategoryFragment: CategorySettingFragment? = null
    private var outCategoryFragment: CategorySettingFragment? = null

    // Fixed tags let onCreate find the fragment instances the system restored after recreation.
    private val inCategoryTag = "inCategoryTag"
    private val outCategoryTag = "outCategoryTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_category_setting)

        // The top margin equals the status bar height, so the title sits below the status bar.
        val titleLayoutParams = title_layout.layoutParams as ConstraintLayout.LayoutParams
        titleLayoutParams.topMargin = BarUtils.getStatusBarHeight()

        // This is an unchecked cast, so a missing or different extra throws here.
        allCategory =  intent.getSerializableExtra(BILL_CATEGORY) as BillCategoryResponse
        // Drops a "设置" entry, if present (InOrOutFragment appends it to its own copy only). A
        // null list fails on the !! check.
        allCategory.inList!!.removeAll { it.name == "设置" && it.icon1 == "" } //移除"设置"项
        allCategory.outList!!.removeAll { it.name == "设置" && it.icon1 == "" } //移除"设置"项
        isIncome = intent.getBooleanExtra(IS_INCOME, false)

        // Restored fragments are not referenced by the null fields, so keeping them would stack
        // new fragments over old ones in content_layout. Removing them lets onTabSelected rebuild
        // both tabs from the intent's data.
        if (savedInstanceState != null) {
            // 移除系统恢复的旧 Fragment
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            fragmentManager.findFragmentByTag(inCategoryTag)?.run {
                transaction.remove(this)
            }
            fragmentManager.findFragmentByTag(outCategoryTag)?.run {
                transaction.remove(this)
            }

            transaction.commitAllowingStateLoss()
        }

        // The removal transaction is committed before this one, and commits run in order, so the
        // fresh fragment is added after the old ones are gone.
        onTabSelected()

        back_iv.setOnClickListener {
            onBackPressed()
        }

        income_tv.setOnClickListener {
            // Tapping the tab that is already selected does nothing, which avoids a redundant
            // transaction.
            if (!isIncome) {
                isIncome = true
                onTabSelected()
            }
        }
        outgo_tv.setOnClickListener {
            if (isIncome) {
                isIncome = false
                onTabSelected()
            }
        }

        add_tv.setOnClickListener {
            val intent = Intent(this, AddCategoryActivity::class.java)
            // type is 1 when the income tab is active and 2 for expense.
            intent.putExtra("type", if (isIncome) 1 else 2)
            startActivity(intent)
        }
    }

    // Makes the chosen label 18 and bold with its indicator visible, and dims the other label to
    // 15. It then hides the other tab's fragment and shows this tab's fragment in one transaction,
    // adding it under its tag on first use.
    private fun onTabSelected() {
        if (isIncome) {
            income_tv.textSize = 18f
            income_tv.typeface = Typeface.DEFAULT_BOLD
            income_tv.setTextColor(ContextCompat.getColor(this, R.color.three))
            income_selected_iv.visibility = View.VISIBLE

            outgo_tv.textSize = 15f
            outgo_tv.typeface = Typeface.DEFAULT
            outgo_tv.setTextColor(ContextCompat.getColor(this, R.color.nine))
            outgo_selected_iv.visibility = View.GONE

            val transaction = supportFragmentManager.beginTransaction()
            outCategoryFragment?.run {
                transaction.hide(this)
            }
            inCategoryFragment?.run {
                transaction.show(this)
            } ?: run {
                // Built from inList and inMoreList; a null inMoreList throws on the !! check.
                inCategoryFragment =
                    CategorySettingFragment.getInstance(allCategory.inList!!, allCategory.inMoreList!!)
                transaction.add(R.id.content_layout, inCategoryFragment!!, inCategoryTag)
            }
            transaction.commitAllowingStateLoss()
        } else {
            income_tv.textSize = 15f
            income_tv.typeface = Typeface.DEFAULT
            income_tv.setTextColor(ContextCompat.getColor(this, R.color.nine))
            income_selected_iv.visibility = View.GONE

            outgo_tv.textSize = 18f
            outgo_tv.typeface = Typeface.DEFAULT_BOLD
            outgo_tv.setTextColor(ContextCompat.getColor(this, R.color.three))
            outgo_selected_iv.visibility = View.VISIBLE

            val transaction = supportFragmentManager.beginTransaction()
            inCategoryFragment?.run {
                transaction.hide(this)
            }
            outCategoryFragment?.run {
                transaction.show(this)
            } ?: run {
                outCategoryFragment =
                    CategorySettingFragment.getInstance(allCategory.outList!!, allCategory.outMoreList!!, false)
                transaction.add(R.id.content_layout, outCategoryFragment!!, outCategoryTag)
            }
            transaction.commitAllowingStateLoss()
        }
    }

    // super runs first, so the activity is already finishing when the event is posted. A fragment
    // that was never opened contributes nothing, and its list goes out as onCreate left it.
    override fun onBackPressed() {
        super.onBackPressed()
        inCategoryFragment?.run {
            // The fragment's lists replace the response's lists, so the posted event carries
            // whatever the user edited there.
            allCategory.inList = this.list
            allCategory.inMoreList = this.moreList
        }
        outCategoryFragment?.run {
            allCategory.outList = this.list
            allCategory.outMoreList = this.moreList
        }
        LiveEventBus.get<BillCategoryResponse>("ev_refresh_category_list").post(allCategory)
    }
}
