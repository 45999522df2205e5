/*
 * Tests the birthday and commemoration-day tabs of AddActivity, and the Gregorian and lunar picker
 * view behind their date dialogs. openPage() grants storage, follows MainActivity's add tap and
 * switches tab. Dates are set with pick(), which calls NumberPicker's private setValueInternal
 * with notification on, so the view's value-change listener reacts as it would to a real scroll.
 * Results are read from the page's TextViews and from BirthdayUtils or CommemorationDayUtils.
 * Expected texts that depend on today are worked out from LocalDate.now() using the same
 * arithmetic the page is expected to show.
 */
package com.dormevo.calculator.dawdler.ui.rc.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.MainActivity
import com.dormevo.calculator.dawdler.ui.rc.Birthday
import com.dormevo.calculator.dawdler.ui.rc.BirthdayUtils
import com.dormevo.calculator.dawdler.ui.rc.CommemorationDay
import com.dormevo.calculator.dawdler.ui.rc.CommemorationDayUtils
import com.dormevo.calculator.dawdler.ui.rc.activity.AddActivity
import com.dormevo.calculator.dawdler.ui.rc.widget.GregorianLunarCalendarDialog
import com.dormevo.calculator.dawdler.ui.rc.widget.ZSChineseCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddBirthdayPagesTest {

    /** From the schedule list: "添加", then the page's tab in AddActivity. */
    private fun openPage(tabId: Int): AddActivity {
        // Permissions are granted before MainActivity is built, in every test;
        // aPartlyGrantedBirthdaySaveWaitsForTheAnswer denies one again later.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_right_title).performClick()
        val add = Robolectric.buildActivity(AddActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        add.findViewById<View>(tabId).performClick()
        return add
    }

    /** Taps a view that ignores repeats within half a second, a while after any earlier tap. */
    private fun tap(add: Activity, id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        add.findViewById<View>(id).performClick()
    }

    private fun openDialog(add: Activity, id: Int): Dialog {
        tap(add, id)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The view's first three children are taken as the year, month and day pickers, in that order;
     * the casts fail if the layout differs.
     */
    private fun pickers(view: View) = (0..2).map { (view as GregorianLunarCalendarDialog).getChildAt(it) as NumberPicker }

    /** As a user's scroll ends: the value set and the listener told. */
    private fun NumberPicker.pick(value: Int) {
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(this, value, true)
    }

    /**
     * The value is set to the name's index in displayedValues. That fits the month picker, whose
     * value is that index, but not the day picker, whose value is one above it; a missing name
     * gives -1.
     */
    private fun NumberPicker.pick(name: String) = pick(displayedValues.indexOf(name))

    private fun text(add: Activity, id: Int) = add.findViewById<TextView>(id).text.toString()

    private fun picked(view: GregorianLunarCalendarDialog) = view.calendarData.calendar.let {
        // Calendar months count from zero, hence the plus one.
        LocalDate.of(it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DAY_OF_MONTH])
    }

    @Test
    fun birthdayPageShowsAPickedLunarDateAndSavesItsLeads() {
        val page = openPage(R.id.add_tab_birthday)
        // Saving with no name only shows a toast and stores nothing.
        tap(page, R.id.add_save)
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())

        var dialog = openDialog(page, R.id.add_birthday_choose_date)
        dialog.findViewById<View>(R.id.birthday_setting_lunar_switch).performClick()
        val (year, month, day) = pickers(dialog.findViewById(R.id.birthday_setting_year_month_day))
        year.pick(2023)
        month.pick("闰二月")
        // Lunar 2023, leap second month, tenth day is Gregorian 2023-03-31, which drives the
        // expected texts below.
        day.pick(10)
        dialog.findViewById<View>(R.id.birthday_setting_bt_confirm).performClick()
        val today = LocalDate.now()
        // The countdown uses the Gregorian 3-31 of this year, or of next year if that date has
        // passed. It is split into 30-day months: for example 45 days reads "距离1个月 15天后", and 0
        // days reads "今天生日".
        var next = LocalDate.of(today.year, 3, 31)
        if (next < today) next = next.plusYears(1)
        val days = ChronoUnit.DAYS.between(today, next)
        val remaining = if (days == 0L) "今天生日" else "距离${days / 30}个月 ${days % 30}天后"
        assertEquals(listOf("2023年闰二月初十", "公历：2023年3月31日", "星座：白羊座", "生肖：兔", remaining),
            listOf(R.id.add_birthday_choose_date, R.id.add_birthday_gregorian_calendar, R.id.add_birthday_constellation,
                R.id.add_birthday_chinese_zodiac, R.id.add_birthday_remaining).map { text(page, it) })

        dialog = openDialog(page, R.id.add_birthday_choose_date)
        // With the year hidden, both date texts drop the year and the zodiac row is hidden.
        dialog.findViewById<View>(R.id.birthday_setting_gone_year_switch).performClick()
        dialog.findViewById<View>(R.id.birthday_setting_bt_confirm).performClick()
        assertEquals(listOf("闰二月初十", "公历：3月31日"),
            listOf(text(page, R.id.add_birthday_choose_date), text(page, R.id.add_birthday_gregorian_calendar)))
        assertEquals(View.GONE, page.findViewById<View>(R.id.add_birthday_chinese_zodiac).visibility)

        // The inner space is dropped from the stored name, and the two checked boxes are stored as
        // the list 1, 7.
        page.findViewById<EditText>(R.id.add_birthday_input_name).setText("小 明")
        page.findViewById<View>(R.id.add_birthday_check2).performClick()
        page.findViewById<View>(R.id.add_birthday_check4).performClick()
        tap(page, R.id.add_save)
        assertEquals(listOf(Birthday(1, "小明", 2023, 3, 31, true, true, mutableListOf(1, 7))), BirthdayUtils.getBirthdayList())
        assertTrue(page.isFinishing)
    }

    @Test
    fun aPartlyGrantedBirthdaySaveWaitsForTheAnswer() {
        val page = openPage(R.id.add_tab_birthday)
        // Denied after the page is open, so the save request goes out only when save is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        page.findViewById<EditText>(R.id.add_birthday_input_name).setText("小红")
        tap(page, R.id.add_save)
        assertEquals(0, BirthdayUtils.getBirthdayList().size)
        val asked = shadowOf(page).lastRequestedPermission
        // A granted answer saves right away and closes the page, with no extra dialog in between.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("小红"), BirthdayUtils.getBirthdayList().map { it.nickName })
        assertTrue(page.isFinishing)
    }

    /** Picks a Gregorian day in the commemoration-day dialog and confirms it. */
    private fun confirmDay(dialog: Dialog, date: LocalDate) {
        // Here all three pickers take plain Gregorian numbers, and months run from 1 as in
        // LocalDate.
        val (year, month, day) = pickers(dialog.findViewById(R.id.commemoration_day_year_month_day))
        year.pick(date.year)
        month.pick(date.monthValue)
        day.pick(date.dayOfMonth)
        dialog.findViewById<View>(R.id.commemoration_day_bt_confirm).performClick()
    }

    @Test
    fun commemorationDayPageCountsFromAPastDateRefusesAFutureOneAndSaves() {
        val page = openPage(R.id.add_tab_commemoration_day)
        val today = LocalDate.now()

        // Tomorrow is refused with a toast, and the count text stays on the label for the day
        // itself.
        confirmDay(openDialog(page, R.id.add_commemoration_day_choose_date), today.plusDays(1))
        assertEquals("不能输入未来的日期", ShadowToast.getTextOfLatestToast())
        assertEquals("纪念日当天", text(page, R.id.add_commemoration_day_already))

        // A month of another length than this one's: a count off by a month's shift shows.
        val past = LocalDate.of(today.year - 4, if (today.lengthOfMonth() == 31) 6 else 1, 1)
        confirmDay(openDialog(page, R.id.add_commemoration_day_choose_date), past)
        val days = ChronoUnit.DAYS.between(past, today)
        // Years are counted as 365 days: for 1500 days the next anniversary is the 5th (1500/365 +
        // 1), with 325 days to go (365 - 1500%365).
        assertEquals(listOf("${past.year}年${past.monthValue}月1日", "已经有${days}天", "距离${days / 365 + 1}周年还有${365 - days % 365}天"),
            listOf(R.id.add_commemoration_day_choose_date, R.id.add_commemoration_day_already, R.id.add_commemoration_day_remaining)
                .map { text(page, it) })

        page.findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText("相识")
        page.findViewById<View>(R.id.add_commemoration_day_check1).performClick()
        tap(page, R.id.add_save)
        // The first check box is stored as the list 0, and the record gets id 1.
        assertEquals(listOf(CommemorationDay(1, "相识", past.year, past.monthValue, 1, false, mutableListOf(0))),
            CommemorationDayUtils.getCommemorationDayList())
        assertTrue(page.isFinishing)
    }

    @Test
    fun lunarPickerKeepsLeapMonthsApartAndCrossesTheLunarYear() {
        val view = GregorianLunarCalendarDialog(RuntimeEnvironment.getApplication())
        // Calendar month 2 is March, so the view starts on 2023-03-31, which is leap second month,
        // tenth day; 2023 lists 13 months.
        view.init(ZSChineseCalendar(Calendar.getInstance().apply { set(2023, 2, 31) }), false)
        val (year, month, day) = pickers(view)
        assertEquals(listOf("正月", "二月", "闰二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"),
            month.displayedValues.toList())
        assertEquals(listOf("闰二月", "初十"), listOf(month.displayedValues[month.value], day.displayedValues[day.value - 1]))
        // Moving from the leap month to the plain second month keeps day 10, giving 2023-03-01;
        // day 30 then gives 03-21.
        month.pick("二月")
        assertEquals(LocalDate.of(2023, 3, 1), picked(view))
        day.pick(30)
        assertEquals(LocalDate.of(2023, 3, 21), picked(view))
        // 闰二月 has 29 days: the 30th is held back to its last day, not run on into 三月.
        month.pick("闰二月")
        assertEquals(LocalDate.of(2023, 4, 19), picked(view))

        // The twelfth lunar month of 2023, first day, falls on 2024-01-11. The Gregorian mode
        // shows that date with months from 1, and lunar mode returns to year 2023.
        month.pick("腊月")
        day.pick(1)
        assertEquals(LocalDate.of(2024, 1, 11), picked(view))
        view.toGregorianMode()
        assertEquals(listOf(2024, 1, 11), listOf(year.value, month.value, day.value))
        view.toLunarMode()
        assertEquals(listOf(2023, "腊月"), listOf(year.value, month.displayedValues[month.value]))

        // A year without that leap month falls back to the plain month.
        month.pick("闰二月")
        // Lunar 2024 has no leap second month, so only 12 months are listed and the kept first day
        // of the plain second month gives 2024-03-10.
        year.pick(2024)
        assertEquals(12, month.displayedValues.size)
        assertEquals(LocalDate.of(2024, 3, 10), picked(view))
    }
}
