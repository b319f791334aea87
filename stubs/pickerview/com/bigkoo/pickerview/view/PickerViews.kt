// Stand-in for Android-PickerView: shows the project's custom layout in the decor view and fills
// its wheel container ("timepicker" / "optionspicker" id) with NumberPickers.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.PickerOptions
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnDismissListener
import com.contrarywind.interfaces.IPickerViewData
import java.util.Calendar

abstract class BasePickerView(o: PickerOptions<*>, wheelId: String) {
    private val context = o.context!!
    private val decor: ViewGroup = o.decorView ?: run {
        var c = context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        (c as Activity).window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
    }
    private val root = FrameLayout(context)
    /**
     * With layoutRes left at 0, inflation fails here, while the library falls back to its own
     * picker layout when no custom layout was set.
     */
    protected val content: View = LayoutInflater.from(context).inflate(o.layoutRes, root, false)
    protected val wheels: ViewGroup =
        content.findViewById<ViewGroup>(context.resources.getIdentifier(wheelId, "id", context.packageName))!!
    private var dismissListener: OnDismissListener? = null
    val isShowing get() = root.parent != null

    init {
        root.addView(content, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        content.isClickable = true
        root.setOnClickListener { dismiss() }
        o.customListener?.customLayout(content)
    }

    /**
     * The library draws its own wheel views, but here each wheel is a platform NumberPicker that
     * shares the row by equal weight.
     */
    protected fun newWheel() = NumberPicker(context).also {
        it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wheels.addView(it, LinearLayout.LayoutParams(0, -2, 1f))
    }

    fun setOnDismissListener(l: OnDismissListener) { dismissListener = l }

    fun show() { if (!isShowing) decor.addView(root, -1, -1) }

    fun dismiss() {
        if (!isShowing) return
        decor.removeView(root)
        dismissListener?.onDismiss(this)
    }
}

class TimePickerView(private val b: TimePickerBuilder) : BasePickerView(b, "timepicker") {
    private val cal = Calendar.getInstance()
    private val pickers = (0..5).filter { b.type[it] }.associateWith { newWheel() }

    init {
        pickers.forEach { (i, p) -> p.setOnValueChangedListener { _, _, v -> put(i, v); refresh() } }
        setDate(b.date)
    }

    private fun put(i: Int, v: Int) {
        val f = FIELDS[i]
        if (f == Calendar.DAY_OF_MONTH) cal.set(f, minOf(v, cal.getActualMaximum(f))) else {
            val d = cal.get(Calendar.DAY_OF_MONTH)
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.set(f, if (i == 1) v - 1 else v)
            cal.set(Calendar.DAY_OF_MONTH, minOf(d, cal.getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
    }

    fun setDate(c: Calendar?) {
        cal.timeInMillis = (c ?: Calendar.getInstance()).timeInMillis
        refresh()
    }

    private fun refresh() = pickers.forEach { (i, p) ->
        p.minValue = MIN[i]
        p.maxValue = if (i == 2) cal.getActualMaximum(Calendar.DAY_OF_MONTH) else MAX[i]
        p.value = cal.get(FIELDS[i]) + if (i == 1) 1 else 0
    }

    /** Hands back what the wheels show (a wheel set in code tells no listener). */
    fun returnData() {
        pickers.map { (i, p) -> i to p.value }.forEach { (i, v) -> put(i, v) }
        b.listener.onTimeSelect(cal.time, content)
    }

    private companion object {
        val FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
        val MIN = intArrayOf(1900, 1, 1, 0, 0, 0)
        val MAX = intArrayOf(2100, 12, 31, 23, 59, 59)
    }
}

class OptionsPickerView<T>(private val b: OptionsPickerBuilder) : BasePickerView(b, "optionspicker") {
    private val picker = newWheel()

    fun setPicker(list: List<T>?) {
        val texts = list.orEmpty().map { (it as? IPickerViewData)?.getPickerViewText() ?: it.toString() }
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = maxOf(texts.size - 1, 0)
        picker.displayedValues = texts.ifEmpty { listOf("") }.toTypedArray()
    }

    fun setSelectOptions(option1: Int) { picker.value = option1 }

    /**
     * The second and third options are always 0 here because only one wheel exists, while the
     * library supports up to three linked levels.
     */
    fun returnData() = b.listener.onOptionsSelect(picker.value, 0, 0, content)
}
