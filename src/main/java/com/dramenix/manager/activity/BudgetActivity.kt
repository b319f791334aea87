/*
 * Shows one month's total budget and its per-category sub-budgets, and lets the user set, change
 * or clear them. BudgetViewModel.getBudget loads the month into the budget field, and updateUI
 * draws it. Add, modify and delete calls go through AddBudgetViewModel, and each observer reloads
 * the same month on code 0. Every observer treats codes 2 and 3 as a lost session (toast, then
 * re-login) and shows a toast for any other non-zero code. An "ev_add_budget" bus event also
 * triggers a reload, and leaving the screen with back posts "ev_update_budget".
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.adapter.BudgetAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AddBudgetRequest
import com.dramenix.manager.bean.Budget
import com.dramenix.manager.bean.BudgetResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.ModifyBudgetRequest
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.CircleDrawable
import com.dramenix.manager.view.DeleteBillDialog
import com.dramenix.manager.view.ModifyAmountDialog
import com.dramenix.manager.view.ModifyBudgetDialogFragment
import com.dramenix.manager.viewmodel.AddBudgetViewModel
import com.dramenix.manager.viewmodel.BudgetViewModel
import java.util.ArrayList
import java.util.Calendar

class BudgetActivity : BaseActivity() {

    /**
     * Null until the first code-0 response. The edit icon ignores clicks while it is null, and the
     * dialog callbacks read it with !! on the assumption that it has been loaded.
     */
    private var budget: BudgetResponse? = null

    /**
     * Set in onCreate from the intent, and sent with every getBudget and addBudget call.
     */
    private var year = 0

    /**
     * When no extra is passed, this falls back to Calendar.MONTH, which Calendar counts from 0.
     */
    private var month = 0

    private lateinit var circleDrawable: CircleDrawable

    /**
     * updateUI runs on every reload, so this flag keeps the empty view from being inflated and
     * attached more than once.
     */
    private var hasSetEmptyView = false

    private val budgetViewModel by viewModels<BudgetViewModel>()

    /**
     * The listener uses addBudgetViewModel, which is declared below. That is fine because the
     * viewModels delegate is lazy and is only resolved when the user clicks, after the activity
     * exists.
     */
    private val adapter = BudgetAdapter(ArrayList(), object : BudgetAdapter.OnEditListener {

        override fun onEdit(budget: Budget) {
            ModifyBudgetDialogFragment(object : ModifyBudgetDialogFragment.OnOperationListener {
                override fun onModifyClick() {
                    // Passing the sub-budget id opens AddBudgetActivity for that entry. This
                    // screen reloads when "ev_add_budget" is posted.
                    AddBudgetActivity.startActivity(this@BudgetActivity, year, month, budget.id)
                }

                override fun onClearClick() {
                    DeleteBillDialog(object : DeleteBillDialog.OnSureListener {
                        override fun onSure() {
                            // The result arrives in deleteBudgetResult, which reloads the month on
                            // success.
                            addBudgetViewModel.deleteBudget(budget.id!!)
                        }
                    }, "清除提醒", "清除分类预算后将无法恢复数据")
                        .show(supportFragmentManager, "clearSubBudget")
                }

            }, "修改分预算", "清除分预算")
                .show(supportFragmentManager, "modifySubBudgetDialog")
        }
    })

    private val addBudgetViewModel by viewModels<AddBudgetViewModel>()

    companion object {

        private const val YEAR = "year"

        private const val MONTH = "month"

        fun startActivity(context: Context, year: Int, month: Int) {
            context.startActivity(
                Intent(
                    context,
                    BudgetActivity::class.java
                ).putExtra(YEAR, year).putExtra(MONTH, month)
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_budget)
        setTitle("预算")
        // The default is the current year, used when the caller passes no extra.
        year = intent.getIntExtra(YEAR, Calendar.getInstance()[Calendar.YEAR])
        month = intent.getIntExtra(MONTH, Calendar.getInstance()[Calendar.MONTH])

        // A placeholder ring shown until data arrives. updateUI replaces it with a new drawable
        // that has the two colours in the other order.
        circleDrawable = CircleDrawable(Color.WHITE, Color.parseColor("#F8D486"))

        findViewById<ImageView>(R.id.progress_iv).setImageDrawable(circleDrawable)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        DrameNixUtils.setViewClickEvent(findViewById(R.id.edit_iv), {
            if (budget == null) {
                return@setViewClickEvent
            }
            // If total.flag is false, no total budget exists yet, so the user goes straight to
            // entering an amount. If it is true, the user chooses between modify and clear.
            if (!budget!!.total.flag) {
                showAmountDialog()
            } else {
                ModifyBudgetDialogFragment(object : ModifyBudgetDialogFragment.OnOperationListener {
                    override fun onModifyClick() {
                        showAmountDialog()
                    }

                    override fun onClearClick() {
                        DeleteBillDialog(object : DeleteBillDialog.OnSureListener {
                            override fun onSure() {
                                // The confirm text says clearing the total also clears the
                                // category budgets. This call only sends the total's id.
                                addBudgetViewModel.deleteBudget(budget!!.total.id!!)
                            }
                        }, "清除提醒", "清除总预算同时将清除分类预算")
                            .show(supportFragmentManager, "clearTotalBudget")
                    }
                })
                    .show(supportFragmentManager, "modifyTotalBudgetDialog")
            }
        })

        findViewById<ConstraintLayout>(R.id.add_budget_layout).setOnClickListener {
            AddBudgetActivity.startActivity(this, year, month)
        }

        //观察请求结果
        budgetViewModel.budgetResult.observe(this) { wrapper ->
            when (wrapper.code) {
                // Only code 0 with non-null data updates the screen. Code 0 with null data changes
                // nothing.
                0 -> {
                    val budgetResponse = wrapper.data
                    if (budgetResponse != null) {
                        budget = budgetResponse
                        updateUI()
                        // Every load that finds no total budget opens the amount dialog again,
                        // including reloads after other actions.
                        if (!budgetResponse.total.flag) {
                            showAmountDialog()
                        }
                    }
                }
                // Codes 2 and 3 show the server message and then call reLogin.
                2, 3 -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                }
            }
        }

        addBudgetViewModel.addBudgetResult.observe(this) { wrapper ->
            when (wrapper.code) {
                0 -> {
                    // A reload is needed after any successful change so the balance, rate and
                    // sub-list match the server.
                    budgetViewModel.getBudget(year, month)
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                }
            }
        }

        addBudgetViewModel.deleteBudgetResult.observe(this) { wrapper ->
            when (wrapper.code) {
                0 -> {
                    budgetViewModel.getBudget(year, month)
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                }
            }
        }

        addBudgetViewModel.modifyBudgetResult.observe(this) { wrapper ->
            when (wrapper.code) {
                0 -> {
                    budgetViewModel.getBudget(year, month)
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, wrapper.msg)
                }
            }
        }

        // Starts the first load once all the observers are registered.
        budgetViewModel.getBudget(year, month)

        // Lets other screens ask for a reload by posting to this key.
        LiveEventBus.get<Boolean>("ev_add_budget").observe(this) {
            //重新获取预算
            budgetViewModel.getBudget(year, month)
        }
    }

    /**
     * Whether to add or modify is decided when the user confirms, from total.flag at that moment.
     * The amount string is passed on exactly as entered.
     */
    fun showAmountDialog() {
        ModifyAmountDialog(object : ModifyAmountDialog.OnSureListener {
            override fun onSure(amount: String) {
                if (budget!!.total.flag) {
                    addBudgetViewModel.modifyBudget(
                        ModifyBudgetRequest(budget!!.total.id!!, amount)
                    )
                } else {
                    addBudgetViewModel.addBudget(
                        AddBudgetRequest(year, month, amount)
                    )
                }
            }
        }, "设置总预算", "请输入预算")
            .show(supportFragmentManager, "setTotalBudgetDialog")
    }

    /**
     * Fills the header from budget.total, sets the progress ring, and replaces the adapter's list.
     * It requires budget to be non-null.
     */
    private fun updateUI() {
        findViewById<TextView>(R.id.budget_month_tv).text = budget!!.total.name
        findViewById<TextView>(R.id.rest_total_budget_tv).text = budget!!.total.balance.toString()
        findViewById<TextView>(R.id.current_budget_tv).text = budget!!.total.budgetAmt.toString()
        findViewById<TextView>(R.id.current_outgo_tv).text = budget!!.total.outAmt.toString()
        // A negative rate means the budget is exceeded. In that case the normal layout is hidden
        // and the exceed text is shown instead.
        val rate = budget!!.total.rate.toDouble()
        findViewById<ConstraintLayout>(R.id.normal_budget_layout).visibility =
            if (rate < 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.exceed_budget_tv).visibility =
            if (rate < 0) View.VISIBLE else View.GONE

        // toInt truncates toward zero, so 0.356 gives "35%", 0.999 gives "99%" and -0.2 gives
        // "-20%".
        findViewById<TextView>(R.id.rest_rate_tv).text = "${(rate * 100).toInt()}%"
        // A fresh drawable is created on every update rather than reusing the field's previous
        // one.
        circleDrawable = CircleDrawable(Color.parseColor("#F8D486"), Color.WHITE)
        findViewById<ImageView>(R.id.progress_iv).setImageDrawable(circleDrawable)

        // An exceeded budget (rate < 0) draws a full ring (1f). Otherwise the ring uses the rate
        // as given, so 0.35 fills 35%.
        circleDrawable.setRate(if (rate < 0) 1f else rate.toFloat())

        // Replaces the whole list with the server's subList, so entries that were removed
        // disappear.
        adapter.setNewInstance(budget!!.subList)
        setEmptyView()
    }

    /**
     * Shows the home-bill empty layout when subList is empty. Because of the flag it runs only
     * once per activity instance.
     */
    private fun setEmptyView() {
        if (hasSetEmptyView) {
            return
        }
        hasSetEmptyView = true
        val emptyView = layoutInflater.inflate(
            R.layout.empty_view_home_bill,
            null
        )
        adapter.setEmptyView(emptyView)
    }

    /**
     * The event is posted after the default back handling, with true as its payload.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LiveEventBus.get<Boolean>("ev_update_budget").post(true)
    }

}
