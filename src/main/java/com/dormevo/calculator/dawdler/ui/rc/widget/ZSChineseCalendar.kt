package com.dormevo.calculator.dawdler.ui.rc.widget

import android.icu.util.ChineseCalendar
import java.util.Calendar

/**
 * The lunar date of the Gregorian day in calendar: EXTENDED_YEAR, MONTH (0 = 正月),
 * IS_LEAP_MONTH and DAY_OF_MONTH read as ChineseCalendar's.
 */
class ZSChineseCalendar(calendar: Calendar) : ChineseCalendar(calendar.time)
