/*
 * Shows a bottom sheet for recording a new bill or editing an existing one. It has an expenditure
 * page and an income page of categories, a small calculator keypad, a remark, and date and time
 * pickers. Each keypad handler first reloads amount from amount_tv and edits that text in place;
 * the digit and delete handlers then call resetMode, which decides whether the finish key
 * evaluates the expression or saves. Saving goes through addBill to AddOrEditBillViewModel, whose
 * result closes the sheet on success or shows a message. initAdapter must run first in
 * onViewCreated, because it sets billingTime and creates the two category fragments that later
 * code reads.
 */
package com.dramenix.manager.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.BillCategoryResponse
import com.dramenix.manager.bean.MonthBillDetail
import com.dramenix.manager.fragment.InOrOutFragment
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.ScreenUtils
import com.dramenix.manager.viewmodel.AddOrEditBillViewModel
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * @Description  记一笔页面
 */
class AddRemarkDialogFragment(
    billCategoryResponse: BillCategoryResponse,
    billDetail: MonthBillDetail? = null
) : BottomSheetDialogFragment() {

    /**
     * For the system, which recreates a shown sheet after a rotation or process restore. The
     * categories and the bill came from the caller and are gone, so that sheet closes at once.
     */
    constructor() : this(BillCategoryResponse(null, null, null, null))

    /**
     * Bill time as HH:mm, shown in time_tv and sent with the bill. initAdapter sets it from the
     * edited bill or the current clock, and the time picker replaces it.
     */
    private lateinit var billingTime: String

    /**
     * Cached result of resetMode: true once the text holds an operator and does not end with + or
     * -, as in "5+3" or "5+3.", but not "5+" or "-5". onCalculate reads this flag instead of
     * re-checking, so it reflects the text at the last resetMode call.
     */
    private var isReallyCalculateMode: Boolean = false

    /**
     * The pickers are kept in fields so the cancel and confirm buttons inside their custom layouts
     * can reach the built picker.
     */
    private var timeDialog: TimePickerView? = null
    private var datePickerView: TimePickerView? = null

    /**
     * Tab titles in pager order: index 0 is the expenditure page and index 1 the income page,
     * matching the list given to ViewPagerAdapter.
     */
    private val titleList = listOf("支出", "收入")
    private lateinit var expenditureFragment: InOrOutFragment
    private lateinit var incomeFragment: InOrOutFragment

    /**
     * isZero treats only these two exact strings as an empty amount, so "0." or "0.0" do not
     * count.
     */
    private val zero = "0"
    private val zeroDouble = "0.00"
    /**
     * Refreshed from amount_tv by readAmount at the start of each handler. onCalculate may drop a
     * trailing symbol from this field before saving, so the saved value can differ from the text
     * on screen.
     */
    private var amount: String = "0.00" //显示的金额
    /**
     * Digit limit for an operand without a dot; "12345678" accepts no ninth digit. Once an operand
     * has a dot, only the two-decimal rule applies.
     */
    private val maxLength = 8
    /**
     * Replaced when a category refresh event arrives. addBill indexes its inList or outList with
     * the selected position of the matching page.
     */
    private var billCategoryResponse = billCategoryResponse

    private val addOrEditBillViewModel: AddOrEditBillViewModel by viewModels()

    /**
     * Date of the bill, changed by the date picker or by the edited bill's yearMonthDay.
     * formatDate renders it both for display and for the request.
     */
    private val currentDate = Calendar.getInstance()
    /**
     * Null when creating a bill. When set, its fields prefill the sheet and its id is passed with
     * the save request.
     */
    private val editBill: MonthBillDetail? = billDetail
    /**
     * Used to preselect the time picker. Only its hour and minute matter, since billingTime is
     * formatted as HH:mm.
     */
    private val currentTime = Calendar.getInstance()

    /**
     * Set on cursor_iv in onViewCreated and released in dismiss, which then sets it to null.
     */
    private var cursorDrawable: CursorDrawable? = CursorDrawable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_add_remark, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restored instances are closed here, before any view or observer setup runs.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // initAdapter sets billingTime and creates incomeFragment and expenditureFragment. addBill
        // and the category refresh observer below rely on both.
        initAdapter()
        initCalculator()

        // Codes from the save request: 0 closes the sheet, 2 and 3 both show the message and call
        // reLogin, and any other code only shows the message.
        addOrEditBillViewModel.addOrEditBillResult.observe(viewLifecycleOwner) {
            when (it.code) {
                0 -> {
                    // Only an edit posts the returned data on ev_refresh_bill_detail. Both cases
                    // then reach dismiss, which posts ev_refresh_bill.
                    if (null != editBill) {
                        LiveEventBus.get<MonthBillDetail>("ev_refresh_bill_detail").post(it.data)
                    }
                    dismiss()
                }
                2 -> {
                    DrameNixUtils.showToast(context, it.msg)
                    DrameNixUtils.reLogin(activity)
                }
                3 -> {
                    DrameNixUtils.showToast(context, it.msg)
                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    DrameNixUtils.showToast(context, it.msg)
                }
            }
        }

        view.findViewById<View>(R.id.close_view).setOnClickListener {
            dismiss()
        }

        // A new category list replaces the local one and is handed to both pages. This way addBill
        // indexes the same object the pages were given.
        LiveEventBus.get<Any>("ev_refresh_category_list")
            .observe(viewLifecycleOwner, Observer<Any> {
                billCategoryResponse = it as BillCategoryResponse
                incomeFragment.allCategory = billCategoryResponse
                expenditureFragment.allCategory = billCategoryResponse
            })

        // Opens a RemarkDialog seeded with the current remark. Its onSure result is written back
        // to remark_edt, which addBill trims before sending.
        DrameNixUtils.setViewClickEvent(view.findViewById<View>(R.id.remark_edt)) {
            RemarkDialog(requireView().findViewById<TextView>(R.id.remark_edt).text.toString(), object :
                RemarkDialog.OnSureListener {
                override fun onSure(remark: String) {
                    requireView().findViewById<TextView>(R.id.remark_edt).text = remark
                }

            }).show(childFragmentManager, "remarkDialog")
        }

        view.findViewById<ImageView>(R.id.cursor_iv).setImageDrawable(cursorDrawable)
    }

    /**
     * Digit keys 1 to 9 share onNumberClick. Zero, dot, delete, plus and minus each have their own
     * handler because their rules for leading zeros and symbols differ. The finish key runs
     * onCalculate, which either evaluates the expression or saves.
     */
    private fun initCalculator() {
        view?.findViewById<TextView>(R.id.one_tv)?.setOnClickListener {
            onNumberClick("1")
        }
        view?.findViewById<TextView>(R.id.two_tv)?.setOnClickListener {
            onNumberClick("2")
        }
        view?.findViewById<TextView>(R.id.three_tv)?.setOnClickListener {
            onNumberClick("3")
        }
        view?.findViewById<TextView>(R.id.four_tv)?.setOnClickListener {
            onNumberClick("4")
        }
        view?.findViewById<TextView>(R.id.five_tv)?.setOnClickListener {
            onNumberClick("5")
        }
        view?.findViewById<TextView>(R.id.six_tv)?.setOnClickListener {
            onNumberClick("6")
        }
        view?.findViewById<TextView>(R.id.seven_tv)?.setOnClickListener {
            onNumberClick("7")
        }
        view?.findViewById<TextView>(R.id.eight_tv)?.setOnClickListener {
            onNumberClick("8")
        }
        view?.findViewById<TextView>(R.id.nine_tv)?.setOnClickListener {
            onNumberClick("9")
        }
        view?.findViewById<TextView>(R.id.zero_tv)?.setOnClickListener {
            onZeroClick()
        }
        view?.findViewById<TextView>(R.id.dot_tv)?.setOnClickListener {
            onDotClick()
        }
        view?.findViewById<ImageView>(R.id.del_iv)?.setOnClickListener {
            onDelete()
        }
        view?.findViewById<TextView>(R.id.add_tv)?.setOnClickListener {
            onAdd()
        }
        view?.findViewById<TextView>(R.id.sub_tv)?.setOnClickListener {
            onSub()
        }
        DrameNixUtils.setViewClickEvent(requireView().findViewById<View>(R.id.date_tv)) {
            onCalendar()
        }
        DrameNixUtils.setViewClickEvent(requireView().findViewById<View>(R.id.finish_tv)) {
            onCalculate()
        }
        DrameNixUtils.setViewClickEvent(requireView().findViewById<View>(R.id.time_tv)) {
            showTimeDialog()
        }
    }

    /**
     * Shows an EmptyDialog first and attaches the picker to that dialog's window decor view. The
     * picker's dismiss listener closes the EmptyDialog again, so the two open and close together.
     * setType limits the columns to hours and minutes.
     */
    private fun showTimeDialog() {
        val emptyDialog = EmptyDialog(requireContext())
        emptyDialog.show()
        timeDialog = TimePickerBuilder(context, OnTimeSelectListener { date: Date?, v: View? ->
            currentTime.time = date
            billingTime = SimpleDateFormat("HH:mm").format(date)
            requireView().findViewById<TextView>(R.id.time_tv).text = billingTime
        })
            .setLayoutRes(R.layout.custom_time_picker_view2) { v: View ->
                v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                    timeDialog?.dismiss()
                }
                v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                    // returnData hands the selection to the OnTimeSelectListener above, which
                    // updates currentTime, billingTime and time_tv. Cancel dismisses without it
                    // and leaves the time unchanged.
                    timeDialog?.returnData()
                    timeDialog?.dismiss()
                }
                v.findViewById<TextView>(R.id.title_tv).text = "选择时刻"
            }
            .setBgColor(Color.TRANSPARENT)
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setLineSpacingMultiplier(3.4f)
            .setContentTextSize(15)
            .setDecorView(emptyDialog.window?.decorView as? ViewGroup)
            .build()
        // Preselects the last chosen time, so reopening starts there.
        timeDialog?.setDate(currentTime)
        timeDialog?.setOnDismissListener {
            emptyDialog.dismiss()
        }
        timeDialog?.show()
    }

    /**
     * Each handler starts here, since amount_tv may have been changed by another handler or by
     * initAdapter.
     */
    private fun readAmount() {
        amount = requireView().findViewById<TextView>(R.id.amount_tv).text.toString()
    }

    private fun isZero(): Boolean {
        return amount == zero || amount == zeroDouble
    }

    /**
     * A trailing dot, plus or minus means the last operand is unfinished. The dot, plus and minus
     * keys refuse to add another symbol then.
     */
    private fun isEndWithSymbol(): Boolean {
        return amount.endsWith(".") || amount.endsWith("+") || amount.endsWith("-")
    }

    /**
     * A leading minus is the sign of the first operand, not an operator, so it is removed before
     * looking for one. For example, "-5" gives false, while "-5-3" and "5+" give true.
     */
    private fun isCalculateMode(): Boolean {
        val unsignedAmount: String
        if (amount.startsWith("-")) {
            unsignedAmount = amount.substring(1, amount.length)
        } else {
            unsignedAmount = amount
        }
        val isAddMode: Boolean = unsignedAmount.contains("+")
        val isSubMode: Boolean = unsignedAmount.contains("-")
        return isAddMode || isSubMode
    }

    private fun isContainDot(s: String): Boolean {
        return s.contains(".")
    }

    private fun isMaxLength(s: String): Boolean {
        return s.length >= maxLength
    }

    /**
     * Rechecks the text after a key press. Once it holds a complete expression, the finish key
     * shows = and onCalculate computes instead of saving; otherwise it shows 完成.
     */
    private fun resetMode() {
        readAmount()
        isReallyCalculateMode = isCalculateMode() && !amount.endsWith("+") && !amount.endsWith("-")
        if (isReallyCalculateMode) {
            requireView().findViewById<TextView>(R.id.finish_tv).text = "="
        } else {
            requireView().findViewById<TextView>(R.id.finish_tv).text = "完成"
        }
    }

    /**
     * A zero amount is replaced by the digit rather than extended, so "0" followed by 5 gives "5".
     * Otherwise the digit is appended to the operand being typed, with two limits: at most two
     * decimals once there is a dot, and fewer than maxLength characters without one.
     */
    private fun onNumberClick(digit: String) {
        readAmount()
        if (isZero()) {
            requireView().findViewById<TextView>(R.id.amount_tv).text = digit
            return
        }
        // The operand being typed is the piece after the operator. "5+3" gives "3"; for minus the
        // last piece is taken, which skips a leading sign, so "-5-3" gives "3". Right after the
        // operator, as in "5+", the operand is empty.
        if (isCalculateMode()) {
            // secondOperand is the operand after the operator; only its digits and dot are checked
            // against the limits.
            val secondOperand =
                if (amount.contains("+")) amount.split("+")[1] else amount.split("-").last()
            if (isContainDot(secondOperand)) {
                // Two decimals are full when the dot is third from the end. In "1.25" the dot is
                // at index 1 and length minus 3 is 1, so no digit is added; "1.2" still accepts
                // one.
                if (secondOperand.indexOf(".") != secondOperand.length - 3) {
                    requireView().findViewById<TextView>(R.id.amount_tv).append(digit)
                }
            } else {
                // An operand that is just "0" takes no digit, so "5+03" cannot be typed; a dot is
                // needed first.
                if (secondOperand == "0") {
                    return
                }
                if (isMaxLength(secondOperand)) {
                } else {
                    requireView().findViewById<TextView>(R.id.amount_tv).append(digit)
                }
            }
        } else {
            if (isContainDot(amount)) {
                if (amount.indexOf(".") != amount.length - 3) {
                    requireView().findViewById<TextView>(R.id.amount_tv).append(digit)
                }
            } else {
                if (isMaxLength(amount)) {
                } else {
                    requireView().findViewById<TextView>(R.id.amount_tv).append(digit)
                }
            }
        }
        resetMode()
    }

    /**
     * Zero follows the same rules as the other digits, except that a zero amount stays "0" instead
     * of becoming "00".
     */
    private fun onZeroClick() {
        readAmount()
        if (isZero()) {
            return
        }
        if (isCalculateMode()) {
            val secondOperand =
                if (amount.contains("+")) amount.split("+")[1] else amount.split("-").last()
            if (isContainDot(secondOperand)) {
                if (secondOperand.indexOf(".") != secondOperand.length - 3) {
                    requireView().findViewById<TextView>(R.id.amount_tv).append("0")
                }
            } else {
                if (secondOperand == "0") {
                    return
                }
                if (isMaxLength(secondOperand)) {
                } else {
                    requireView().findViewById<TextView>(R.id.amount_tv).append("0")
                }
            }
        } else {
            if (isContainDot(amount)) {
                if (amount.indexOf(".") != amount.length - 3) {
                    requireView().findViewById<TextView>(R.id.amount_tv).append("0")
                }
            } else {
                if (isMaxLength(amount)) {
                } else {
                    requireView().findViewById<TextView>(R.id.amount_tv).append("0")
                }
            }
        }
        resetMode()
    }

    /**
     * The dot turns a zero amount into "0.", and it is refused after a symbol or when the current
     * operand already has one. Unlike the digit keys, this handler does not call resetMode, so
     * isReallyCalculateMode keeps its value from the last digit.
     */
    private fun onDotClick() {
        readAmount()
        if (isZero()) {
            requireView().findViewById<TextView>(R.id.amount_tv).text = "0."
            return
        }
        if (isEndWithSymbol()) {
            return
        }
        if (isCalculateMode()) {
            val secondOperand =
                if (amount.contains("+")) amount.split("+")[1] else amount.split("-").last()
            if (isContainDot(secondOperand)) {
                return
            } else {
                requireView().findViewById<TextView>(R.id.amount_tv).append(".")
            }
        } else {
            if (isContainDot(amount)) {
                return
            } else {
                requireView().findViewById<TextView>(R.id.amount_tv).append(".")
            }
        }
    }

    /**
     * Removes the last character; a one-character or zero amount becomes "0". For example, "12.3"
     * becomes "12." and "5+" becomes "5".
     */
    private fun onDelete() {
        readAmount()
        if (isZero() || amount.length == 1) {
            requireView().findViewById<TextView>(R.id.amount_tv).text = zero
        } else {
            requireView().findViewById<TextView>(R.id.amount_tv).text =
                amount.substring(0, amount.length - 1)
        }
        resetMode()
    }

    /**
     * A zero amount, or one ending in a symbol, takes no operator. A complete expression is
     * evaluated first, so "5+3" followed by + becomes "8+", and only one operator is held at a
     * time.
     */
    private fun onAdd() {
        readAmount()
        if (isZero() || isEndWithSymbol()) {
            return
        }
        if (isCalculateMode()) {
            onCalculate()
        }
        requireView().findViewById<TextView>(R.id.amount_tv).append("+")
    }

    /**
     * Same rules as onAdd, using minus: "7-2" followed by - becomes "5-".
     */
    private fun onSub() {
        readAmount()
        if (isZero() || isEndWithSymbol()) {
            return
        }
        if (isCalculateMode()) {
            onCalculate()
        }
        requireView().findViewById<TextView>(R.id.amount_tv).append("-")
    }

    private fun onCalendar() {
        showDatePicker()
    }

    /**
     * Uses the same EmptyDialog arrangement as showTimeDialog, but with year, month and day
     * columns. A confirmed date updates currentDate and the date_tv label through formatDate.
     */
    private fun showDatePicker() {
        val emptyDialog = EmptyDialog(requireContext())
        emptyDialog.show()
        datePickerView = TimePickerBuilder(context, OnTimeSelectListener { date: Date?, v: View? ->
            currentDate.time = date
            formatDate()
        })
            .setLayoutRes(R.layout.custom_time_picker_view2) { v: View ->
                v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                    datePickerView?.dismiss()
                }
                v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                    datePickerView?.returnData()
                    datePickerView?.dismiss()
                }
            }
            .setBgColor(Color.TRANSPARENT)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLineSpacingMultiplier(3.4f)
            .setContentTextSize(15)
            .setDecorView(emptyDialog.window?.decorView as? ViewGroup)
            .build()
        datePickerView?.setOnDismissListener {
            emptyDialog.dismiss()
        }
        datePickerView?.setDate(currentDate)
        datePickerView?.show()
    }

    /**
     * Formats currentDate as yyyy/MM/dd for display, or as yyyy-MM-dd when isServer is true. The
     * display form also updates date_tv: it shows 今天 at 17sp when the date is today and the
     * formatted date at 12sp otherwise. The server form leaves the view alone.
     */
    private fun formatDate(isServer: Boolean = false): String {
        val pattern = if (isServer) "yyyy-MM-dd" else "yyyy/MM/dd"
        val sdf = SimpleDateFormat(pattern)
        val date = sdf.format(currentDate.time)
        if (!isServer) {
            val today = Calendar.getInstance()
            val isSameYear = today[Calendar.YEAR] == currentDate[Calendar.YEAR]

            val isSameMonth = today[Calendar.MONTH] == currentDate[Calendar.MONTH]

            val isSameDay = today[Calendar.DATE] == currentDate[Calendar.DATE]
            // All three fields must match, since the same month and day recur in other years.
            if (isSameYear and isSameMonth and isSameDay) {
                requireView().findViewById<TextView>(R.id.date_tv).text = "今天"
                requireView().findViewById<TextView>(R.id.date_tv).textSize = 17f
            } else {
                requireView().findViewById<TextView>(R.id.date_tv).text = date
                requireView().findViewById<TextView>(R.id.date_tv).textSize = 12f
            }
        }
        return date
    }

    /**
     * Runs when the finish key is pressed. A trailing symbol is first dropped from the local
     * amount. Then either the expression is evaluated into amount_tv, or, when
     * isReallyCalculateMode is false, the amount is checked and saved.
     */
    private fun onCalculate() {
        readAmount()

        if (isEndWithSymbol()) {
            amount = amount.substring(0, amount.length - 1)
        }

        if (isReallyCalculateMode) {
            val unsignedAmount: String
            // Splits the text into two operands, with plus checked first. A leading minus is split
            // off and reattached: "-5-3" gives "-5" and "3", so the result is -8.
            val operands: List<String> = if (amount.contains("+")) {
                amount.split("+")
            } else {
                if (amount.startsWith("-")) {
                    unsignedAmount = amount.substring(1, amount.length)
                    val unsignedOperands = unsignedAmount.split("-")
                    listOf("-" + unsignedOperands[0], unsignedOperands[1])
                } else {
                    amount.split("-")
                }
            }
            val firstOperand = operands[0]
            val secondOperand = operands[1]
            // BigDecimal keeps decimal results exact, so "1.5" plus "2" gives "3.5". Operands
            // without a dot use Int arithmetic, so "7-2" gives "5".
            if (firstOperand.contains(".") || secondOperand.contains(".")) {
                requireView().findViewById<TextView>(R.id.amount_tv).text =
                    (if (amount.contains("+")) BigDecimal(firstOperand).add(BigDecimal(secondOperand)) else BigDecimal(
                        firstOperand
                    ).subtract(
                        BigDecimal(secondOperand)
                    )).toString()
            } else {
                val firstValue = firstOperand.toInt()
                val secondValue = secondOperand.toInt()
                requireView().findViewById<TextView>(R.id.amount_tv).text =
                    (if (amount.contains("+")) firstValue + secondValue else firstValue - secondValue).toString()
            }
            // The result holds no operator, since a leading minus is ignored by isCalculateMode.
            // resetMode therefore switches the finish key back to 完成.
            resetMode()
        } else {
            // A zero amount such as "0", "0.00" or the "0.0" of 0.5-0.5 is rejected before any
            // request is sent.
            if (isZero() || BigDecimal(amount).signum() == 0) {
                DrameNixUtils.showToast(context, "请输入金额")
            } else {
                addBill()
            }
        }
    }

    /**
     * Pager item 1 is the income page and any other item is expenditure. The category comes from
     * that page's currentIndex into inList or outList, where -1 means none is chosen and only a
     * toast is shown. The request carries the amount, the yyyy-MM-dd date, the category id, the
     * trimmed remark, the edited bill's id or null, and billingTime.
     */
    private fun addBill() {
        if (requireView().findViewById<ViewPager>(R.id.view_pager).currentItem == 1) {
            if (incomeFragment.currentIndex == -1) {
                DrameNixUtils.showToast(context, "请选择收入分类")
            } else {
                val dateTime = formatDate(true)
                val categoryId = billCategoryResponse.inList!![incomeFragment.currentIndex].id
                val remark = requireView().findViewById<TextView>(R.id.remark_edt).text.toString().trim()
                val id = editBill?.id
                addOrEditBillViewModel.addOrEditBill(
                    amount,
                    dateTime,
                    categoryId,
                    remark,
                    id,
                    billingTime
                )
            }
        } else {
            if (expenditureFragment.currentIndex == -1) {
                DrameNixUtils.showToast(context, "请选择支出分类")
            } else {
                val dateTime = formatDate(true)
                val categoryId = billCategoryResponse.outList!![expenditureFragment.currentIndex].id
                val remark = requireView().findViewById<TextView>(R.id.remark_edt).text.toString().trim()
                val id = editBill?.id
                addOrEditBillViewModel.addOrEditBill(
                    amount,
                    dateTime,
                    categoryId,
                    remark,
                    id,
                    billingTime
                )
            }
        }
    }

    /**
     * Missing category lists are replaced with empty ones before the fragments are built, so the
     * code below gets non-null lists.
     */
    private fun initAdapter() {
        if (billCategoryResponse.inList == null) {
            billCategoryResponse.inList = ArrayList()
        }
        if (billCategoryResponse.inMoreList == null) {
            billCategoryResponse.inMoreList = ArrayList()
        }
        if (billCategoryResponse.outList == null) {
            billCategoryResponse.outList = ArrayList()
        }
        if (billCategoryResponse.outMoreList == null) {
            billCategoryResponse.outMoreList = ArrayList()
        }
        var selectedIndex = -1
        // Edit mode prefills the amount, remark, date, time and category from the bill. The amount
        // loses any minus sign, so -12.5 shows as 12.5.
        if (null != editBill) {
            billingTime = editBill.hourMinute
            requireView().findViewById<TextView>(R.id.amount_tv).text =
                editBill.amount.toString().replace("-", "")
            requireView().findViewById<TextView>(R.id.remark_edt).text = editBill.remark.toString()
            // type 1 selects the income list and any other value the expenditure list. The
            // matching category is marked isSelected, and its position is kept for the page's
            // currentIndex.
            val currentList =
                if (editBill.type == 1) billCategoryResponse.inList else billCategoryResponse.outList
            if (currentList != null && currentList.size > 0) {
                for (index in currentList.indices) {
                    if (editBill.inOutId == currentList[index].id) {
                        currentList[index].isSelected = true
                        // selectedIndex stays -1 if the bill's category is not in the list, which
                        // leaves that page with no selection.
                        selectedIndex = index
                        break
                    }
                }
            }
            // A yearMonthDay that does not parse with this pattern is ignored, which leaves
            // currentDate at today and date_tv unchanged.
            val sdf = SimpleDateFormat("yyyy年MM月dd日")
            try {
                val date = sdf.parse(editBill.yearMonthDay)
                currentDate.time = date
                formatDate()
            } catch (e: Exception) {
            }
        } else {
            // A new bill starts at the current clock time.
            val sdf = SimpleDateFormat("HH:mm")
            billingTime = sdf.format(currentTime.time)
        }
        requireView().findViewById<TextView>(R.id.time_tv).text = billingTime
        incomeFragment = InOrOutFragment.getInstance(
            billCategoryResponse.inList, billCategoryResponse.inMoreList, billCategoryResponse
        )
        expenditureFragment = InOrOutFragment.getInstance(
            billCategoryResponse.outList, billCategoryResponse.outMoreList, billCategoryResponse,
            false
        )
        // This order fixes the page indices that addBill and titleList use: 0 is expenditure and 1
        // is income.
        val adapter =
            ViewPagerAdapter(childFragmentManager, listOf(expenditureFragment, incomeFragment))
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = adapter

        // Tabs above the pager. Both colors are white, so the selected tab is marked by bold type
        // and scale instead of color.
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipTitleView: ColorTransitionPagerTitleView =
                    object : ColorTransitionPagerTitleView(context) {
                        private val minScale = 0.86f
                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            leavePercent: Float,
                            leftToRight: Boolean
                        ) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight)
                            // Shrinks from 1.0 to minScale as the page leaves. At leavePercent 0.5
                            // the scale is 1 + (0.86 - 1) × 0.5 = 0.93.
                            scaleX = 1.0f + (minScale - 1.0f) * leavePercent
                            scaleY = scaleX
                        }

                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            enterPercent: Float,
                            leftToRight: Boolean
                        ) {
                            super.onEnter(index, totalCount, enterPercent, leftToRight)
                            // The reverse of onLeave: the scale rises from 0.86 at enterPercent 0
                            // to 1.0 at enterPercent 1.
                            scaleX = minScale + (1.0f - minScale) * enterPercent
                            scaleY = scaleX
                        }

                        override fun onSelected(index: Int, totalCount: Int) {
                            typeface = Typeface.DEFAULT_BOLD
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            typeface = Typeface.DEFAULT
                        }
                    }
                with(clipTitleView) {
                    normalColor = Color.WHITE
                    selectedColor = Color.WHITE
                    text = titleList[index]
                    textSize = 15f
                    // Tapping a title switches the pager, and ViewPagerHelper.bind below keeps the
                    // indicator following swipes.
                    setOnClickListener {
                        viewPager.currentItem = index
                    }
                }

                return clipTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.indicator).setNavigator(commonNavigator)
        val indicator = requireView().findViewById<MagicIndicator>(R.id.indicator)
        ViewPagerHelper.bind(indicator, viewPager)
        // Edit mode opens on the bill's page and restores the category found above; selectedIndex
        // stays -1 when none matched.
        if (null != editBill) {
            if (editBill.type == 1) {
                requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
                incomeFragment.currentIndex = selectedIndex
            } else {
                expenditureFragment.currentIndex = selectedIndex
            }
        }
    }

    /**
     * getItem returns the prebuilt fragments held in list rather than creating new ones.
     */
    private inner class ViewPagerAdapter(manager: FragmentManager, val list: List<BaseFragment>) :
        FragmentPagerAdapter(manager) {
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Fragment {
            return list[position]
        }

    }

    /**
     * Sizes the sheet to the screen height minus 100dp and sets peekHeight to the same value, so
     * it opens at that full height with a transparent background.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.layoutParams.height = ScreenUtils.getScreenHeight() - DisplayUtils.dp2px(100f)
            behavior.peekHeight = ScreenUtils.getScreenHeight() - DisplayUtils.dp2px(100f)
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Each drag sets the state back to collapsed, which is the peek height here,
                    // so the sheet stays in place instead of being pulled down.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    /**
     * Each dismissal posts ev_refresh_bill, whether it comes from a successful save, the close
     * button or a restored instance. It then releases the cursor drawable; after the first call
     * the field is null, so the ?. call is skipped.
     */
    override fun dismiss() {
        super.dismiss()

        LiveEventBus.get<Boolean>("ev_refresh_bill").post(true)

        cursorDrawable?.removeCallback()
        cursorDrawable = null
    }

}
