/*
 * Three NumberPickers sit side by side, and isGregorian decides how their values are read. In
 * Gregorian mode they hold the year, month 1-12 and day. In lunar mode the month picker holds an
 * index into lunarMonths and the day picker holds the lunar day. show() fills the pickers from a
 * Gregorian day, and calendarData turns them back into one. The mode switches and onValueChange
 * rebuild the month and day ranges whenever a change could alter them.
 */
package com.dormevo.calculator.dawdler.ui.rc.widget

import android.content.Context
import android.icu.util.ChineseCalendar
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.dormevo.calculator.dawdler.ui.rc.ZSLunarUtil
import java.util.Calendar

/**
 * Year, month and day pickers in Gregorian or lunar mode. In lunar mode the months are those of
 * the picked lunar year, leap months included, and the picked day is that lunar date's Gregorian
 * day.
 */
class GregorianLunarCalendarDialog(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), NumberPicker.OnValueChangeListener {
    /**
     * Each picker is added in init with equal weight, so the three share the width.
     */
    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)
    /**
     * This flag decides how calendarData reads the pickers, so it must change only after the
     * current day has been read.
     */
    private var isGregorian = true
    /** The months of the picked lunar year in order: ChineseCalendar's MONTH and whether it is a leap month. */
    private var lunarMonths = listOf<Pair<Int, Boolean>>()
    /**
     * The listener is told after every picker change, with the new day.
     */
    private var listener: OnDateChangedListener? = null

    /** The picked day, as a Gregorian calendar at its midnight. */
    val calendarData: CalendarData
        get() {
            val calendar = Calendar.getInstance()
            // clear() resets the time fields, so the result has no time of day.
            calendar.clear()
            if (isGregorian) {
                calendar.set(yearPicker.value, monthPicker.value - 1, dayPicker.value)
            } else {
                // In lunar mode the month picker value indexes lunarMonths, and the lunar date's
                // instant gives the Gregorian day.
                calendar.timeInMillis = lunar(yearPicker.value, lunarMonths[monthPicker.value], dayPicker.value).timeInMillis
            }
            return CalendarData(calendar)
        }

    init {
        orientation = HORIZONTAL
        for (picker in arrayOf(yearPicker, monthPicker, dayPicker)) {
            picker.setOnValueChangedListener(this)
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Starts on today, in Gregorian mode.
        init(Calendar.getInstance())
    }

    fun init(calendar: Calendar) {
        // This overload always switches to Gregorian mode.
        isGregorian = true
        show(calendar)
    }

    fun init(calendar: ZSChineseCalendar, isGregorian: Boolean) {
        this.isGregorian = isGregorian
        // The instant goes back through a Gregorian Calendar because show() reads days from one.
        val day = Calendar.getInstance()
        day.timeInMillis = calendar.timeInMillis
        show(day)
    }

    fun toLunarMode() {
        // The day is read before the flag flips, because calendarData reads the pickers according
        // to the current mode.
        val day = calendarData.calendar
        isGregorian = false
        show(day)
    }

    fun toGregorianMode() {
        val day = calendarData.calendar
        isGregorian = true
        show(day)
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener?) {
        this.listener = listener
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Only a lunar year change can change the month list, since leap months differ between
        // years.
        if (!isGregorian && picker == yearPicker) {
            // The same month in the new year, or its plain month when that year has no such leap month.
            val month = lunarMonths[monthPicker.value]
            showLunarMonths()
            // If month 4 was a leap month and the new year has none, the plain month 4 is picked
            // instead.
            monthPicker.value = lunarMonths.indexOf(month).takeIf { it >= 0 } ?: lunarMonths.indexOf(month.first to false)
        }
        // A year or month change can change the month's length; a day change cannot.
        if (picker != dayPicker) {
            showDays()
        }
        listener?.onDateChanged(calendarData)
    }

    private fun show(calendar: Calendar) {
        // The year range is reset in both modes, so any earlier displayed names are cleared.
        setRange(yearPicker, MIN_YEAR, MAX_YEAR, null)
        if (isGregorian) {
            yearPicker.value = calendar.get(Calendar.YEAR)
            setRange(monthPicker, 1, 12, null)
            // The month is set before showDays because showDays reads it to find the month's
            // length.
            monthPicker.value = calendar.get(Calendar.MONTH) + 1
            showDays()
            // The day is set only after its range is in place.
            dayPicker.value = calendar.get(Calendar.DAY_OF_MONTH)
        } else {
            val lunar = ZSChineseCalendar(calendar)
            // The lunar year number becomes the picker's year through YEAR_OFFSET.
            yearPicker.value = lunar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET
            showLunarMonths()
            // The position of the (MONTH, leap) pair in lunarMonths becomes the picker value.
            monthPicker.value = lunarMonths.indexOf(lunar.get(ChineseCalendar.MONTH) to (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1))
            showDays()
            dayPicker.value = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        }
    }

    private fun showLunarMonths() {
        // The list starts at month 0, day 1 of the picked lunar year.
        val lunar = lunar(yearPicker.value, 0 to false, 1)
        val months = ArrayList<Pair<Int, Boolean>>()
        // Months are added one at a time until the year changes, so a year with a leap month gives
        // one extra entry.
        while (lunar.get(ChineseCalendar.EXTENDED_YEAR) == yearPicker.value + YEAR_OFFSET) {
            months.add(lunar.get(ChineseCalendar.MONTH) to (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1))
            lunar.add(ChineseCalendar.MONTH, 1)
        }
        lunarMonths = months
        // Leap months get the "闰" prefix in front of the ZSLunarUtil month name.
        setRange(monthPicker, 0, months.size - 1, months.map { (if (it.second) "闰" else "") + ZSLunarUtil.MONTHS[it.first] }.toTypedArray())
    }

    private fun showDays() {
        if (isGregorian) {
            val calendar = Calendar.getInstance()
            calendar.clear()
            calendar.set(yearPicker.value, monthPicker.value - 1, 1)
            // The range is set from day 1 of the picked month, so its maximum is that month's
            // length.
            setRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), null)
        } else {
            // The lunar month's length comes from the same (MONTH, leap) entry that calendarData
            // uses.
            val days = lunar(yearPicker.value, lunarMonths[monthPicker.value], 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH)
            setRange(dayPicker, 1, days, Array(days) { ZSLunarUtil.dayName(it + 1) })
        }
    }

    private fun setRange(picker: NumberPicker, min: Int, max: Int, names: Array<String>?) {
        // The old names are cleared before the range changes so they are never checked against the
        // new range, then set again at the end.
        picker.displayedValues = null
        picker.maxValue = max
        picker.minValue = min
        picker.displayedValues = names
    }

    /** The lunar date: year numbered as the Gregorian year it begins in, month as in lunarMonths. */
    private fun lunar(year: Int, month: Pair<Int, Boolean>, day: Int): ChineseCalendar {
        // clear() resets every field, so only the four set below decide the date.
        val lunar = ChineseCalendar()
        lunar.clear()
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET)
        lunar.set(ChineseCalendar.MONTH, month.first)
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, if (month.second) 1 else 0)
        lunar.set(ChineseCalendar.DAY_OF_MONTH, day)
        return lunar
    }

    /**
     * Wraps the Gregorian day that calendarData reports and that the listener receives.
     */
    class CalendarData(val calendar: Calendar)

    interface OnDateChangedListener {
        fun onDateChanged(data: CalendarData?)
    }

    companion object {
        /**
         * The year picker's range, in both modes.
         */
        private const val MIN_YEAR = 1900
        private const val MAX_YEAR = 2100
        /** ChineseCalendar's EXTENDED_YEAR less the Gregorian year its lunar year begins in. */
        private const val YEAR_OFFSET = 2637
    }
}
