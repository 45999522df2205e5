package com.dormevo.calculator.dawdler.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date rules of the schedule, birthday and commemoration-day pages. Dates are "y-M-d" and times
 * "y-M-d H:m" with 1-based months and no zero padding.
 */
object DateUtils {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    private val WEEK = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    private val STARS = arrayOf(
        "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
        "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
    )

    /** The first day of each month that belongs to the next sign. */
    private val STAR_EDGES = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
    private val ZODIAC = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

    /** The time "y-M-d H:m" (one or more spaces before the hour) moved by seconds. */
    fun addTime(time: String, seconds: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat("yyyy-M-d H:m", Locale.US).parse(time.trim().replace(Regex("\\s+"), " "))!!
        calendar.add(Calendar.SECOND, seconds)
        return calendar.time
    }

    /** "周一" … "周日" for the date. */
    fun getWeek(year: Int, month: Int, day: Int): String {
        return WEEK[Calendar.getInstance().apply { set(year, month - 1, day) }.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** True unless the date "y-M-d" is after today. */
    fun isBeforeDate(date: String): Boolean {
        return !parseDay(date).after(today().time)
    }

    /** Whether now lies within [start, end]. */
    fun isEffectiveDate(now: Date, start: Date, end: Date): Boolean {
        return !now.before(start) && !now.after(end)
    }

    /** Days from today until the month and day of "y-M-d" next come round; 0 when that is today. */
    fun getBirthDay(date: String): Int {
        val today = today()
        val next = Calendar.getInstance().apply { time = parseDay(date) }
        next.set(Calendar.YEAR, today.get(Calendar.YEAR))
        if (next.before(today)) next.add(Calendar.YEAR, 1)
        return differentDays(today.time, next.time)
    }

    /** The sun sign of the month and day. */
    fun star(month: Int, day: Int): String {
        return if (day < STAR_EDGES[month - 1]) STARS[month - 1] else STARS[month]
    }

    /** The zodiac animal of the year, 鼠 … 猪. */
    fun chineseZodiac(year: Int): String {
        return ZODIAC[Math.floorMod(year - 4, 12)]
    }

    /** Whole days from date1 to date2. */
    fun differentDays(date1: Date, date2: Date): Int {
        return (epochDay(date2) - epochDay(date1)).toInt()
    }

    private fun epochDay(date: Date): Long {
        val calendar = Calendar.getInstance().apply { time = date }
        val local = calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)
        return Math.floorDiv(local, DAY_MILLIS)
    }

    private fun parseDay(date: String): Date = SimpleDateFormat("yyyy-M-d", Locale.US).parse(date)!!

    private fun today(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
