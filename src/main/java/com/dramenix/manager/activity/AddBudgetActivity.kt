/*
 * Shows one form for both creating and editing a custom budget category: edit mode is chosen when
 * the launching intent carries an id. On start it requests budget detail for that id (null in add
 * mode). The response fills the category tree adapter and, in edit mode, prefills the name and
 * amount fields. The finish button checks that a name, an amount and at least one selected
 * category are present, then sends either an add or a modify request. Each result observer handles
 * codes the same way: 0 posts "ev_add_budget" and closes, 2 or 3 shows the message and calls
 * reLogin, and any other code only shows the message.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.adapter.BudgetCategoryAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AddBudgetRequest
import com.dramenix.manager.bean.BudgetRoot
import com.dramenix.manager.bean.ModifyBudgetRequest
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.DigitInputFilter
import com.dramenix.manager.viewmodel.AddBudgetViewModel
import com.dramenix.manager.viewmodel.BudgetDetailViewModel
import java.util.ArrayList
import java.util.Calendar

class AddBudgetActivity : BaseActivity() {

    private val budgetDetailViewModel: BudgetDetailViewModel by viewModels()

    private val addBudgetViewModel: AddBudgetViewModel by viewModels()

    /**
     * Stays null in add mode, and a non-null value switches the finish button to the modify
     * request.
     */
    private var budgetId: Long? = null

    /**
     * Starts empty and is replaced by the detail response's group list, which is also handed to
     * the adapter; the finish handler reads each category's select flag from these groups.
     */
    private var list: MutableList<BudgetRoot> = ArrayList()

    private val adapter: BudgetCategoryAdapter = BudgetCategoryAdapter(arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_budget)
        setTitle("添加自定义预算分类")
        // getLongExtra cannot tell a missing extra from a stored 0L, so the hasExtra check keeps
        // add mode's id null.
        if (intent.hasExtra(ID)) {
            budgetId = intent.getLongExtra(ID, 0L)
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<EditText>(R.id.amount_edt).filters = arrayOf(DigitInputFilter())
        val finishBtn = findViewById<Button>(R.id.finish_btn)
        DrameNixUtils.setViewClickEvent(finishBtn, {
            // 校验数据
            val name = findViewById<EditText>(R.id.name_edt).text.toString().trim()
            if (name.isEmpty()) {
                showShortToast("请输入类别名称")
                return@setViewClickEvent
            }
            val amount = findViewById<EditText>(R.id.amount_edt).text.toString().trim()
            if (amount.isEmpty()) {
                showShortToast("请输入预算")
                return@setViewClickEvent
            }
            // Gathers selected ids across every group in list order, so two groups with one
            // selected category each give a two-element list.
            val inOutTypeIdList = ArrayList<Long>() // 当前选中的分类id
            list.forEach {
                it.categoryVOList.forEach { category ->
                    if (category.select) {
                        inOutTypeIdList.add(category.id)
                    }
                }
            }
            if (inOutTypeIdList.isEmpty()) {
                showShortToast("请选择支出项")
                return@setViewClickEvent
            }
            // Falls back to the current date when an extra is missing. Calendar.MONTH is
            // zero-based, so launching in January without a month extra yields 0. The companion
            // starter always supplies both extras.
            val year = intent.getIntExtra(YEAR, Calendar.getInstance().get(Calendar.YEAR))
            val month = intent.getIntExtra(MONTH, Calendar.getInstance().get(Calendar.MONTH))
            // Only the add request carries year and month; the modify request identifies the
            // budget by id alone.
            if (budgetId == null) {
                addBudgetViewModel.addBudget(
                    AddBudgetRequest(
                        year, month, amount, name, 2, inOutTypeIdList
                    )
                )
            } else {
                addBudgetViewModel.modifyBudget(
                    ModifyBudgetRequest(
                        budgetId!!, amount, name, inOutTypeIdList
                    )
                )
            }
        })

        // Add and modify results are handled identically, so either success refreshes listeners of
        // "ev_add_budget" and closes the screen.
        addBudgetViewModel.addBudgetResult.observe(this) {
            when (it.code) {
                0 -> {
                    LiveEventBus.get<Boolean>("ev_add_budget").post(true)
                    this.finish()
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> DrameNixUtils.showToast(this, it.msg)
            }
        }

        addBudgetViewModel.modifyBudgetResult.observe(this) {
            when (it.code) {
                0 -> {
                    LiveEventBus.get<Boolean>("ev_add_budget").post(true)
                    this.finish()
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> DrameNixUtils.showToast(this, it.msg)
            }
        }

        budgetDetailViewModel.budgetDetailResult.observe(this) {
            when (it.code) {
                0 -> {
                    // A success response with null data ends the handler without touching the
                    // form.
                    val response = it.data ?: return@observe
                    // Name and amount are prefilled only when editing; add mode gets only the
                    // category tree from the same call.
                    if (budgetId != null) {
                        findViewById<EditText>(R.id.name_edt).setText(response.name)
                        findViewById<EditText>(R.id.amount_edt).setText(response.budgetAmt.toString())
                    }
                    list = response.inOutTypeVOList
                    // 默认展开第一项
                    list[0].isExpanded = true
                    adapter.setNewInstance(list)
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> DrameNixUtils.showToast(this, it.msg)
            }
        }

        // Called after every observer is registered, so the detail result is always handled by the
        // code above.
        budgetDetailViewModel.getBudgetDetail(budgetId)
    }

    companion object {

        private const val ID = "id"
        private const val YEAR = "year"
        private const val MONTH = "month"

        /**
         * Omitting id opens the screen in add mode, and passing an id opens it in edit mode for
         * that budget.
         */
        fun startActivity(context: Context, year: Int, month: Int, id: Long? = null) {
            val intent = Intent(context, AddBudgetActivity::class.java)
            intent.putExtra(YEAR, year)
            intent.putExtra(MONTH, month)
            if (id != null) {
                intent.putExtra(ID, id)
            }
            context.startActivity(intent)
        }
    }
}
