package com.dramenix.manager.view

import android.text.InputFilter
import android.text.Spanned

/**
 * Amounts only: digits with at most one dot and two decimals, e.g. "12", "12.", "12.34".
 */
class DigitInputFilter : InputFilter {

    private val pattern = Regex("^(\\d+(\\.\\d{0,2})?)?$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        // null keeps the input; returning the replaced part of dest leaves the text unchanged.
        return if (pattern.matches(result)) null else dest.subSequence(dstart, dend)
    }
}
