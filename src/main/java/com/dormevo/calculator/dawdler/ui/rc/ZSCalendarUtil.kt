/*
 * Reads the default Calendar and adds one to its 0-based MONTH, so callers get a 1-based month.
 */
package com.dormevo.calculator.dawdler.ui.rc

import java.util.Calendar

object ZSCalendarUtil {
    /** Today as [year, month (1-based), day]. */
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }
}
