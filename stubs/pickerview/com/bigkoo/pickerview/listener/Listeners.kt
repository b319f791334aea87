// Stand-in for Android-PickerView: the picker callbacks the app passes as lambdas.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener { fun onTimeSelect(date: Date?, v: View?) }

fun interface OnOptionsSelectListener { fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) }

fun interface CustomListener { fun customLayout(v: View) }

fun interface OnDismissListener { fun onDismiss(o: Any?) }
