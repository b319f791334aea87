/*
 * An activity that hosts four tab pages in one container and switches between them by hiding and
 * showing fragments. It also opens a remark dialog from an add button and, at startup, may show an
 * update dialog. Each tab handler runs the same steps: it clears all tab state with
 * resetMenuStatus, marks and highlights its own tab, hides every fragment already created, then
 * either adds its fragment on the first visit or shows the existing one. The add button only
 * requests bill categories. The LiveData observer set in onCreate opens the dialog once a result
 * with code 0 arrives.
 */
package com.dramenix.manager.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.UpdateConfig
import com.dramenix.manager.fragment.ChartFragment
import com.dramenix.manager.fragment.DetailFragment
import com.dramenix.manager.fragment.MineFragment
import com.dramenix.manager.fragment.MomentFragment
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import com.dramenix.manager.view.AddRemarkDialogFragment
import com.dramenix.manager.view.VersionUpdateDialog
import com.dramenix.manager.viewmodel.BillCategoryViewModel

class MainPageActivity : BaseActivity() {

    /**
     * After any tab handler finishes, exactly one of these flags is true. The handlers read them
     * to tell a tap on the already-selected tab apart from a real switch.
     */
    private var isDetailPage = false
    private var isChartPage = false
    private var isMomentPage = false
    private var isMinePage = false

    private lateinit var detailTv: TextView
    private lateinit var chartTv: TextView
    private lateinit var momentTv: TextView
    private lateinit var mineTv: TextView

    private lateinit var addIv: ImageView

    /**
     * These tags let the fragment manager find the fragments again after the activity is
     * recreated, and onCreate relies on them to remove those restored copies.
     */
    private val detailTag = "detailPage"
    private val chartTag = "chartPage"
    private val momentTag = "momentPage"
    private val mineTag = "minePage"

    /**
     * Each field stays null until its tab is first opened, and the instance is then reused through
     * hide and show. After recreation the fields start null again, even though the system may have
     * restored the fragments.
     */
    private var detailFragment: DetailFragment? = null
    private var chartFragment: ChartFragment? = null
    private var momentFragment: MomentFragment? = null
    private var mineFragment: MineFragment? = null

    /**
     * Scoped to this activity, so the observer in onCreate and showAddRemarkDialog use the same
     * view model instance.
     */
    private val billCategoryViewModel: BillCategoryViewModel by viewModels()

    private lateinit var fragmentManager: FragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_page)

        detailTv = findViewById(R.id.detail_tv)
        chartTv = findViewById(R.id.chart_tv)
        momentTv = findViewById(R.id.moment_tv)
        mineTv = findViewById(R.id.mine_tv)
        addIv = findViewById(R.id.add_iv)

        val detailLayout = findViewById<ConstraintLayout>(R.id.detail_layout)
        detailLayout.setOnClickListener {
            onDetailClicked()
        }

        val chartLayout = findViewById<ConstraintLayout>(R.id.chart_layout)
        chartLayout.setOnClickListener {
            onChartClicked()
        }

        val momentLayout = findViewById<ConstraintLayout>(R.id.moment_layout)
        momentLayout.setOnClickListener {
            onMomentClicked()
        }

        val mineLayout = findViewById<ConstraintLayout>(R.id.mine_layout)
        mineLayout.setOnClickListener {
            onMineClicked()
        }

        // A tap only starts the category request. The dialog itself opens later, from the
        // billCategoryResult observer below.
        DrameNixUtils.setViewClickEvent(findViewById<ImageView>(R.id.add_iv), {
            showAddRemarkDialog()
        })

        fragmentManager = supportFragmentManager

        // The system restores tagged fragments here while the fields above are still null. If they
        // were not removed, the first tab handler would add a second fragment over the restored
        // one in content_layout.
        if (savedInstanceState != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentManager.findFragmentByTag(detailTag)?.let {
                fragmentTransaction.remove(it)
            }

            fragmentManager.findFragmentByTag(chartTag)?.let {
                fragmentTransaction.remove(it)
            }

            fragmentManager.findFragmentByTag(momentTag)?.let {
                fragmentTransaction.remove(it)
            }

            fragmentManager.findFragmentByTag(mineTag)?.let {
                fragmentTransaction.remove(it)
            }
            fragmentTransaction.commitAllowingStateLoss()
        }

        // isDetailPage starts false, so this call takes the full path: it highlights the detail
        // tab and adds DetailFragment as the first visible page.
        onDetailClicked()

        // Code 0 opens the remark dialog only when data is non-null. Codes 2 and 3 show the
        // message and then call reLogin. Any other code only shows the message.
        billCategoryViewModel.billCategoryResult.observe(this, {
            when (it.code) {
                0 -> {
                    val billCategory = it.data
                    billCategory?.run {
                        val addRemarkDialog = AddRemarkDialogFragment(this)
                        addRemarkDialog.show(supportFragmentManager, "addRemarkDialog")
                    }
                }
                2, 3 -> {
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        })

        // The stored config JSON defaults to an empty string. The check below also returns when
        // parsing yields null.
        val updateConfigString = SPUtils.get(this, "sp_update_config", "") as String
        val updateConfig = DrameNixUtils.jsonToObj(updateConfigString, UpdateConfig::class.java)

        // Only constraintUpdate values 1 and 2 trigger the update dialog
        if (null == updateConfig ||
            (updateConfig.constraintUpdate != 1 && updateConfig.constraintUpdate != 2)
        ) {
            // Returning here ends onCreate, so any setup placed after this check would be skipped
            // whenever no update dialog is due.
            return
        }

        val versionUpdateDialog = VersionUpdateDialog(updateConfig)
        versionUpdateDialog.show(supportFragmentManager, "updateDialog")
    }

    /**
     * The call returns before any dialog appears. The result arrives through billCategoryResult
     * and is handled by the observer registered in onCreate.
     */
    fun showAddRemarkDialog() {
        billCategoryViewModel.getBillCategory()
    }

    /**
     * A repeat tap on the selected detail tab only reloads data through getHomeBill. It does not
     * touch tab styling or fragments.
     */
    private fun onDetailClicked() {
        if (isDetailPage) {
            detailFragment?.getHomeBill()
            return
        }

        resetMenuStatus()
        isDetailPage = true
        detailTv.setTextColor(
            ContextCompat.getColor(this, R.color.orange)
        )
        detailTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.detail_checked_icon, 0, 0
        )

        // Hiding every existing fragment in the same transaction as the add or show leaves only
        // the selected page visible after the commit.
        val fragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragment(fragmentTransaction)

        // On the first visit the fragment is created and added to content_layout under its tag.
        // Later visits only show the kept instance, so its state survives tab switches.
        if (detailFragment == null) {
            detailFragment = DetailFragment()
            fragmentTransaction.add(
                R.id.content_layout,
                detailFragment!!,
                detailTag
            )
        } else {
            fragmentTransaction.show(detailFragment!!)
        }

        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Unlike the other tabs, a repeat tap on the chart tab does nothing at all, with no data
     * reload.
     */
    private fun onChartClicked() {
        if (isChartPage) {
            return
        }

        resetMenuStatus()
        isChartPage = true
        chartTv.setTextColor(
            ContextCompat.getColor(this, R.color.orange)
        )
        chartTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.chart_checked_icon, 0, 0
        )

        val fragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragment(fragmentTransaction)

        if (chartFragment == null) {
            chartFragment = ChartFragment()
            fragmentTransaction.add(
                R.id.content_layout,
                chartFragment!!,
                chartTag
            )
        } else {
            fragmentTransaction.show(chartFragment!!)
        }

        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * A repeat tap on the selected moment tab only triggers getBill on the existing fragment.
     */
    private fun onMomentClicked() {
        if (isMomentPage) {
            momentFragment?.getBill()
            return
        }

        resetMenuStatus()
        isMomentPage = true
        momentTv.setTextColor(
            ContextCompat.getColor(this, R.color.orange)
        )
        momentTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.moment_checked_icon, 0, 0
        )

        val fragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragment(fragmentTransaction)

        if (momentFragment == null) {
            momentFragment = MomentFragment()
            fragmentTransaction.add(
                R.id.content_layout,
                momentFragment!!,
                momentTag
            )
        } else {
            fragmentTransaction.show(momentFragment!!)
        }

        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * MineFragment reloads through getMineInfo both on a repeat tap and each time it is shown
     * again after another tab. The first add does not call it from here.
     */
    private fun onMineClicked() {
        if (isMinePage) {
            mineFragment?.getMineInfo()
            return
        }

        resetMenuStatus()
        isMinePage = true
        mineTv.setTextColor(
            ContextCompat.getColor(this, R.color.orange)
        )
        mineTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.mine_checked_icon, 0, 0
        )

        val fragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragment(fragmentTransaction)

        if (mineFragment == null) {
            mineFragment = MineFragment()
            fragmentTransaction.add(
                R.id.content_layout,
                mineFragment!!,
                mineTag
            )
        } else {
            fragmentTransaction.show(mineFragment!!)
            // This reload runs when the page is shown again, so returning from another tab
            // refreshes the info.
            mineFragment?.getMineInfo()
        }

        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Afterwards no tab is selected and every label uses the nine color with its normal icon. Each
     * caller must set its own flag and checked style right after this call.
     */
    private fun resetMenuStatus() {
        isDetailPage = false
        isChartPage = false
        isMomentPage = false
        isMinePage = false

        detailTv.setTextColor(
            ContextCompat.getColor(this, R.color.nine)
        )
        detailTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.detail_normal_icon, 0, 0
        )

        chartTv.setTextColor(
            ContextCompat.getColor(this, R.color.nine)
        )
        chartTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.chart_normal_icon, 0, 0
        )

        momentTv.setTextColor(
            ContextCompat.getColor(this, R.color.nine)
        )
        momentTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.moment_normal_icon, 0, 0)

        mineTv.setTextColor(
            ContextCompat.getColor(this, R.color.nine)
        )
        mineTv.setCompoundDrawablesWithIntrinsicBounds(
            0, R.mipmap.mine_normal_icon, 0, 0
        )
    }

    /**
     * Fragments not created yet are null and are skipped. Hide keeps each fragment and its views
     * alive, which is what lets the handlers later show the same instance instead of rebuilding
     * it.
     */
    private fun hideAllFragment(fragmentTransaction: FragmentTransaction) {
        detailFragment?.run {
            fragmentTransaction.hide(this)
        }

        chartFragment?.run {
            fragmentTransaction.hide(this)
        }

        momentFragment?.run {
            fragmentTransaction.hide(this)
        }

        mineFragment?.run {
            fragmentTransaction.hide(this)
        }
    }
}
