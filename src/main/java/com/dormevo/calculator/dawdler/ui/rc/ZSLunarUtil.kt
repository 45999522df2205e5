package com.dormevo.calculator.dawdler.ui.rc

import android.icu.util.ChineseCalendar
import java.util.GregorianCalendar

object ZSLunarUtil {
    /** Lunar month names, 正月 … 腊月, by ChineseCalendar's MONTH. */
    val MONTHS = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val TENS = arrayOf("初", "十", "廿", "三")
    private val UNITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九")

    /** The lunar month name (闰 before a leap month) and day name (初一 … 三十) of a Gregorian date. */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        val lunar = ChineseCalendar()
        lunar.timeInMillis = GregorianCalendar(year, month - 1, day, 12, 0).timeInMillis
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        return arrayOf(leap + MONTHS[lunar.get(ChineseCalendar.MONTH)], dayName(lunar.get(ChineseCalendar.DAY_OF_MONTH)))
    }

    /** 初一 … 三十. */
    fun dayName(day: Int): String = when (day) {
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> TENS[day / 10] + UNITS[day % 10 - 1]
    }
}
