package com.dormevo.calculator.dawdler.util

import android.content.Context
import com.dormevo.calculator.dawdler.R

object StyleUtils {
    /** The checkable background of a reminder or category item: blue when checked, grey otherwise. */
    fun getRmindercheckboxIcon(context: Context): Int {
        return R.drawable.rc_checkbox_selector
    }
}
