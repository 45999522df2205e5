/*
 * Checks the date helpers, the lunar conversion, and the stored schedule and birthday lists.
 * Birthday expectations are computed from today, so they hold on any run.
 */
package com.dormevo.calculator.dawdler.ui.rc

import com.dormevo.calculator.dawdler.util.DateUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    /**
     * Adds a signed number of seconds to a date at 0:03, written with two spaces before the time,
     * and returns year, 1-based month, day, hour and minute.
     */
    private fun fields(year: Int, month: Int, day: Int, seconds: Int) =
        Calendar.getInstance().apply { time = DateUtils.addTime("$year-$month-$day  0:03", seconds) }
            .let { listOf(it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DAY_OF_MONTH], it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) }

    @Test
    fun addTimeRollsOverDayMonthAndYear() {
        // Five minutes back from 0:03 on a year's first day reaches 23:58 on the previous year's
        // last day. Three days back from a leap day stays in February. A day after February 28 in
        // a common year is March 1.
        assertEquals(listOf(2025, 12, 31, 23, 58), fields(2026, 1, 1, -5 * 60))
        assertEquals(listOf(2024, 2, 26, 0, 3), fields(2024, 2, 29, -3 * 24 * 3600))
        assertEquals(listOf(2026, 3, 1, 0, 3), fields(2026, 2, 28, 24 * 3600))
    }

    @Test
    fun birthdayCountsToTheNextOccurrenceAcrossTheYearsEnd() {
        val today = Calendar.getInstance()
        // The birth year is ignored: today's month and day count 0 days, and tomorrow's count 1
        // even with a later year. Yesterday's count runs to the same day next year, 364 or 365
        // days depending on a leap day in between.
        assertEquals(0, DateUtils.getBirthDay("1990-${today[Calendar.MONTH] + 1}-${today[Calendar.DAY_OF_MONTH]}"))
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        val nextYear = (yesterday.clone() as Calendar).apply { add(Calendar.YEAR, 1) }
        val expected = DateUtils.differentDays(today.time, nextYear.time)
        assertTrue(expected in 364..365)
        assertEquals(expected, DateUtils.getBirthDay("1990-${yesterday[Calendar.MONTH] + 1}-${yesterday[Calendar.DAY_OF_MONTH]}"))
        val tomorrow = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(1, DateUtils.getBirthDay("2030-${tomorrow[Calendar.MONTH] + 1}-${tomorrow[Calendar.DAY_OF_MONTH]}"))
        // Today's date already counts as before, and tomorrow's does not.
        assertFalse(DateUtils.isBeforeDate("${tomorrow[Calendar.YEAR]}-${tomorrow[Calendar.MONTH] + 1}-${tomorrow[Calendar.DAY_OF_MONTH]}"))
        assertTrue(DateUtils.isBeforeDate("${today[Calendar.YEAR]}-${today[Calendar.MONTH] + 1}-${today[Calendar.DAY_OF_MONTH]}"))
    }

    @Test
    fun signsWeekdaysAndZodiacChangeAtTheirEdges() {
        // Each sign starts on its edge day, so January 19 and 20 fall in different signs, as do
        // March 20 and 21, and December 22 is back to the first sign listed.
        assertEquals(listOf("摩羯座", "水瓶座", "双鱼座", "白羊座", "摩羯座"),
            listOf(DateUtils.star(1, 19), DateUtils.star(1, 20), DateUtils.star(3, 20), DateUtils.star(3, 21), DateUtils.star(12, 22)))
        assertEquals(listOf("周一", "周日"), listOf(DateUtils.getWeek(2026, 12, 14), DateUtils.getWeek(2026, 12, 20)))
        assertEquals(listOf("鼠", "猪", "马"), listOf(DateUtils.chineseZodiac(2020), DateUtils.chineseZodiac(2019), DateUtils.chineseZodiac(2026)))
    }

    @Test
    fun lunarDatesNameLeapMonthsAndDays() {
        assertArrayEquals(arrayOf("二月", "廿九"), ZSLunarUtil.solarToLunar(2023, 3, 20))
        assertArrayEquals(arrayOf("闰二月", "初一"), ZSLunarUtil.solarToLunar(2023, 3, 22))
        assertArrayEquals(arrayOf("正月", "初一"), ZSLunarUtil.solarToLunar(2026, 2, 17))
    }

    @Test
    fun savingReplacesTheEntryWithTheSameId() {
        // Inserting an existing id replaces that entry in place, so id 1 stays first with content
        // "c". Deleting needs only the id. Birthdays follow the same replace-by-id rule.
        ScheduleUtils.insertSchedule(Schedule(id = 1, content = "a"))
        ScheduleUtils.insertSchedule(Schedule(id = 2, content = "b"))
        ScheduleUtils.insertSchedule(Schedule(id = 1, content = "c", remindList = mutableListOf(RemindSettingBean(3, 0))))
        assertEquals(listOf(1 to "c", 2 to "b"), ScheduleUtils.getScheduleList().map { it.id to it.content })
        assertEquals(3, ScheduleUtils.getScheduleWithId(1)!!.remindList[0].type)
        ScheduleUtils.deleteScheduleList(Schedule(id = 1))
        assertEquals(listOf(2), ScheduleUtils.getScheduleList().map { it.id })

        BirthdayUtils.insertBirthday(Birthday(id = 4, nickName = "x", days = mutableListOf(1, 3)))
        BirthdayUtils.insertBirthday(Birthday(id = 4, nickName = "y", days = mutableListOf(7)))
        assertEquals(listOf(Birthday(id = 4, nickName = "y", days = mutableListOf(7))), BirthdayUtils.getBirthdayList())
    }
}
