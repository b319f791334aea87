// Stand-in for Android-PickerView: builders holding the picker's settings (cosmetic ones ignored).
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

open class PickerOptions<B : PickerOptions<B>>(val context: Context?) {
    var layoutRes = 0
    var customListener: CustomListener? = null
    var decorView: ViewGroup? = null

    @Suppress("UNCHECKED_CAST")
    fun setLayoutRes(res: Int, listener: CustomListener): B { layoutRes = res; customListener = listener; return this as B }
    @Suppress("UNCHECKED_CAST")
    fun setDecorView(v: ViewGroup?): B { decorView = v; return this as B }
    /**
     * These setters drop their argument and return the builder, as does setBgColor. The library
     * keeps each value for drawing the wheels.
     */
    @Suppress("UNCHECKED_CAST")
    fun setLineSpacingMultiplier(m: Float): B = this as B
    @Suppress("UNCHECKED_CAST")
    fun setContentTextSize(size: Int): B = this as B
}

class TimePickerBuilder(context: Context?, val listener: OnTimeSelectListener) : PickerOptions<TimePickerBuilder>(context) {
    var type = booleanArrayOf(true, true, true, false, false, false)
    var date: Calendar? = null

    fun setType(t: BooleanArray) = apply { type = t }
    fun setDate(c: Calendar?) = apply { date = c }
    fun setBgColor(color: Int) = this
    fun build() = TimePickerView(this)
}

class OptionsPickerBuilder(context: Context?, val listener: OnOptionsSelectListener) : PickerOptions<OptionsPickerBuilder>(context) {
    fun <T> build() = OptionsPickerView<T>(this)
}
