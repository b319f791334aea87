/*
 * Adds a tap-to-clear icon to an EditText. Text and focus changes call updateClearIcon, which puts
 * clearDrawable into the end compound slot or takes it out. onTouchEvent treats a release inside
 * the right padding, while the icon is present, as a request to clear the text.
 */
package com.dramenix.manager.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.dramenix.manager.utils.DisplayUtils

/**
 * An EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * clears the text.
 */
class EditTextWithClear @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Bounds are set here because setCompoundDrawables draws with each drawable's own bounds; this
     * makes the icon 18dp square.
     */
    private val clearDrawable: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.apply {
            setBounds(0, 0, DisplayUtils.dp2px(18f), DisplayUtils.dp2px(18f))
        }

    init {
        updateClearIcon()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // totalPaddingRight includes the icon's width, so the hit area is the icon plus the
        // padding at the right edge; the event still goes on to super.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null
            && event.x >= width - totalPaddingRight
        ) {
            setText("")
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        // onTextChanged also runs from the super constructor, before clearDrawable is set.
        val icon = if (isFocused && !text.isNullOrEmpty()) clearDrawable else null
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3])
    }
}
