/*
 * Drives the schedule screens from end to end under Robolectric and checks what ScheduleUtils
 * stores and what the list RecyclerView shows. Each test starts MainActivity with storage granted
 * and adds schedules by tapping real views: add() opens AddActivity through open(), sets the begin
 * time with pickTime() and other settings with settle(), then saves. After each save or direct
 * insert, main.pause().resume() is called before the list is read, and every expectation relies on
 * that reload. listed() and details() read the list only after idling the main looper, so rows
 * bound after the resume are present. Some tests insert schedules into ScheduleUtils directly and
 * skip the add page.
 */
package com.dormevo.calculator.dawdler.ui.rc

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.MainActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.AddActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.CategorySettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.RemarksSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.ReminderSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.RepeatSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.ScheduleDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScheduleJobsTest {
    /**
     * The controller is kept, not just the activity, so tests can pause and resume MainActivity;
     * the list assertions after each save depend on that resume.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun start() {
        // With both storage permissions granted, saves go through without a permission request;
        // aPartlyDeniedSaveWaitsForTheAnswerThenSavesOnce denies one of them again to reach the
        // request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * The non-null assertion makes a wrong or missing id fail at the lookup instead of later in
     * the test.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** Taps the view (a while after any earlier tap) and builds the activity the tap started. */
    private fun <T : Activity> open(from: Activity, view: View, cls: Class<T>): Pair<T, Intent> {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        // The started intent is returned along with the screen so settle() can pass it to
        // receiveResult as the request being answered.
        val started = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(cls, started).setup().get() to started
    }

    /** Opens a settings screen from its row on the add page, acts on it and hands its result back. */
    private fun <T : Activity> settle(add: Activity, rowId: Int, cls: Class<T>, act: T.() -> Unit) {
        val (screen, request) = open(add, add.v(rowId), cls)
        screen.act()
        // receiveResult hands the screen's result code and data to the add page's onActivityResult
        // for this request, as the system would once the screen finishes; without it the add page
        // never sees the choice.
        shadowOf(add).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun pickTime(add: Activity, rowId: Int, day: Int, hour: Int, minute: Int) {
        add.v<View>(rowId).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The year is fixed at 2030 and DatePicker months count from zero, so 4 means May; this is
        // why every expectation reads "2030年5月".
        dialog.findViewById<DatePicker>(R.id.begin_end_date_picker).updateDate(2030, 4, day)
        dialog.findViewById<TimePicker>(R.id.begin_end_time_picker).apply { this.hour = hour; this.minute = minute }
        dialog.findViewById<View>(R.id.begin_end_sure).performClick()
    }

    /** From the list: "添加", content, a begin time on 2030-5-day, "保存". */
    private fun add(content: String, day: Int, hour: Int, minute: Int, more: (AddActivity) -> Unit = {}): AddActivity {
        val add = open(main.get(), main.get().v(R.id.tv_right_title), AddActivity::class.java).first
        add.v<EditText>(R.id.add_schedule_edit).setText(content)
        pickTime(add, R.id.add_schedule_begin_time_date, day, hour, minute)
        // The extra settings run after the begin time is set and before the save, so they go into
        // the same schedule.
        more(add)
        add.v<View>(R.id.add_save).performClick()
        main.pause().resume()
        return add
    }

    /**
     * Texts are collected depth-first in child order, so headers and rows come out as they are
     * laid out; views that are neither TextViews nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list's headers and rows as shown, in order. */
    private fun listed(): List<String> {
        ShadowLooper.idleMainLooper()
        return texts(main.get().v<RecyclerView>(R.id.rcv_schedule_list))
    }

    /** Taps the row of that content in the list. */
    private fun details(content: String): ScheduleDetailsActivity {
        // listed() is called only to idle the looper, so the rows are bound before they are
        // searched.
        listed()
        val found = arrayListOf<View>()
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the content, ignoring case,
        // and single() then demands exactly one match, so the content must not appear in any other
        // shown text.
        main.get().v<RecyclerView>(R.id.rcv_schedule_list).findViewsWithText(found, content, View.FIND_VIEWS_WITH_TEXT)
        // The parent of the matching text is the view tapped as the row.
        return open(main.get(), found.single().parent as View, ScheduleDetailsActivity::class.java).first
    }

    @Test
    fun emptyListShowsItsEmptyViewWhichOpensTheAddPage() {
        // With nothing stored, the empty view is shown in place of the RecyclerView, and tapping
        // it opens the same add page.
        val empty = main.get().v<View>(R.id.ll_schedule_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, main.get().v<View>(R.id.rcv_schedule_list).visibility)
        val (add, _) = open(main.get(), empty, AddActivity::class.java)
        assertEquals("正点提醒", add.v<TextView>(R.id.add_schedule_remind_title).text.toString())
    }

    @Test
    fun addedScheduleKeepsEverySettingAndIsListedUnderItsDate() {
        val add = add("晚饭", 3, 18, 30) { add ->
            pickTime(add, R.id.add_schedule_end_time_date, 3, 20, 0)
            settle(add, R.id.add_schedule_remind, ReminderSettingActivity::class.java) {
                // Checking type4 on top of the box that is checked by default gives two reminders:
                // the add page shows "2次" and the stored types are 2 and 4.
                v<CheckBox>(R.id.reminder_setting_type4).isChecked = true
                v<View>(R.id.reminder_setting_sure).performClick()
            }
            assertEquals("2次", add.v<TextView>(R.id.add_schedule_remind).text.toString())
            settle(add, R.id.add_schedule_repeat, RepeatSettingActivity::class.java) {
                // The second repeat option is stored as repeatSetting 1, as the assertion below
                // expects.
                v<View>(R.id.schedule_repeat_radio_two).performClick()
                v<View>(R.id.tv_right_title).performClick()
            }
            settle(add, R.id.add_schedule_type, CategorySettingActivity::class.java) {
                // Idling first lets the category list bind its rows; without it
                // findViewHolderForAdapterPosition returns null. Position 1 is stored as "生活".
                ShadowLooper.idleMainLooper()
                v<RecyclerView>(R.id.category_setting_recycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
                v<View>(R.id.tv_right_title).performClick()
            }
            settle(add, R.id.add_schedule_remarks, RemarksSettingActivity::class.java) {
                v<EditText>(R.id.remarks_setting_edit_remarks).setText("带伞")
                v<View>(R.id.remarks_setting_right_title).performClick()
            }
        }
        // A successful save finishes the add page, and single() below requires that exactly one
        // schedule was stored.
        assertTrue(add.isFinishing)
        val s = ScheduleUtils.getScheduleList().single()
        assertEquals(
            listOf("晚饭", "2030年5月3日", 18, 30, 20, 0, listOf(2, 4), 1, "生活", "带伞"),
            listOf(s.content, s.date, s.beginHour, s.beginMinute, s.endHour, s.endMinute, s.remindList.map { it.type },
                s.repeatSetting, s.categoryString, s.remarksString)
        )
        // A list row shows only the begin time and the content under its date header; the end
        // time, category and remarks are not listed.
        assertEquals(listOf("2030年5月3日", "18:30", "晚饭"), listed())
        // The "addSchedule" event re-armed the alarms.
        assertNotNull(shadowOf(main.get().getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun detailsShowTheScheduleSwitchItsReminderAndDelete() {
        // The schedule is inserted straight into storage with id 7, so getScheduleWithId(7) can
        // find it later; the details screen shows 9:25, which is the 9:30 begin less the
        // five-minute lead its tip names.
        ScheduleUtils.insertSchedule(Schedule(7, "2030年5月3日", 570, 127, "例会", 2030, 5, 3, 9, 30, 2030, 5, 3, 11, 0,
            mutableListOf(RemindSettingBean(3, 0), RemindSettingBean(2, 0)), 1, 3, "工作"))
        main.pause().resume()
        val details = details("例会")
        assertEquals(
            listOf("2030-5-3 周五  9:30开始\n2030-5-3 周五  11:00结束", "5分钟前提醒", "2030-5-3  9:25", "每天", "工作"),
            listOf(R.id.schedule_details_time, R.id.schedule_details_remind_tip, R.id.schedule_details_remind_time,
                R.id.schedule_details_repeat_tip, R.id.schedule_details_category_tip).map { details.v<TextView>(it).text.toString() }
        )
        // The tip switch only takes effect after the confirm dialog's sure button is tapped, which
        // sets iSign to true.
        details.v<View>(R.id.schedule_details_tip_switch).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.schedule_confirm_sure).performClick()
        assertTrue(ScheduleUtils.getScheduleWithId(7)!!.iSign)

        details.v<View>(R.id.schedule_details_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.schedule_confirm_sure).performClick()
        // After the confirmed delete, the resume reloads an empty list and the empty view comes
        // back.
        main.pause().resume()
        assertEquals(0, ScheduleUtils.getScheduleList().size)
        assertEquals(View.VISIBLE, main.get().v<View>(R.id.ll_schedule_empty).visibility)
    }

    @Test
    fun detailsComeBackAfterTheProcessDiesAndNameAYearlyRepeat() {
        // The other fields keep their defaults; with repeatSetting 4 the details screen names the
        // repeat as yearly on the begin date, "每年5月3日".
        ScheduleUtils.insertSchedule(Schedule(8, "2030年5月3日", 570, -1, "周年", 2030, 5, 3, 9, 30, repeatSetting = 4))
        main.pause().resume()
        val intent = details("周年").intent
        // A new process: the shared field is empty and the system hands the saved state back.
        ScheduleDetailsActivity::class.java.getDeclaredField("schedule").apply { isAccessible = true }.set(null, null)
        // Passing a Bundle to setup() makes onCreate run as a restore, so the screen has to
        // rebuild its name and repeat without the cleared static field.
        val again = Robolectric.buildActivity(ScheduleDetailsActivity::class.java, intent).setup(Bundle()).get()
        assertEquals(listOf("周年", "每年5月3日"),
            listOf(R.id.schedule_details_name, R.id.schedule_details_repeat_tip).map { again.v<TextView>(it).text.toString() })
    }

    @Test
    fun aPartlyDeniedSaveWaitsForTheAnswerThenSavesOnce() {
        // Only READ is denied, and WRITE stays granted from start(), so the save asks for the
        // missing permission and waits.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE)
        val add = add("会", 3, 9, 0)
        assertEquals(0, ScheduleUtils.getScheduleList().size)
        val asked = shadowOf(add).lastRequestedPermission
        // A denied answer still stores nothing. Instead a dialog appears, and its cancel button
        // saves the schedule, exactly once, then closes the page.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(0, ScheduleUtils.getScheduleList().size)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tt_cancel_reminder_cancel).performClick()
        assertEquals(listOf("会"), ScheduleUtils.getScheduleList().map { it.content })
        assertTrue(add.isFinishing)
    }

    @Test
    fun emptyContentIsRefusedAndNothingSaved() {
        // Content that is only a space counts as empty: a toast appears, the page stays open and
        // nothing is stored.
        val add = add(" ", 3, 9, 0)
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(0, ScheduleUtils.getScheduleList().size)
    }

    @Test
    fun anEditSavesOneEntryAndTheNextNewScheduleItsOwn() {
        add("甲", 3, 9, 0)
        add("乙", 3, 10, 0)
        val details = details("甲")
        // The details screen's right title reopens AddActivity filled with the schedule, so saving
        // edits that entry.
        val (edit, _) = open(details, details.v(R.id.schedule_details_tv_right_title), AddActivity::class.java)
        assertEquals("甲", edit.v<EditText>(R.id.add_schedule_edit).text.toString())
        edit.v<EditText>(R.id.add_schedule_edit).setText("丙")
        edit.v<View>(R.id.add_save).performClick()
        main.pause().resume()
        // The edit replaces 甲 where it was: one date header, then 9:00 丙 and 10:00 乙, with no copy
        // left behind.
        assertEquals(listOf("2030年5月3日", "9:00", "丙", "10:00", "乙"), listed())
        add("丁", 3, 11, 0)
        // A schedule added after the edit is stored as a new entry, after the other two, and does
        // not overwrite the edited one.
        assertEquals(listOf("丙", "乙", "丁"), ScheduleUtils.getScheduleList().map { it.content })
    }

    @Test
    fun schedulesSortByDateThenByTimeWithinADate() {
        // The schedules are added out of order. The list puts 5月2日 first and sorts times within a
        // day, so 8:05 comes before 20:00; minutes are padded to two digits and hours are not.
        add("晚", 3, 20, 0)
        add("早", 3, 8, 5)
        add("前一天", 2, 23, 0)
        assertEquals(listOf("2030年5月2日", "23:00", "前一天", "2030年5月3日", "8:05", "早", "20:00", "晚"), listed())
    }
}
