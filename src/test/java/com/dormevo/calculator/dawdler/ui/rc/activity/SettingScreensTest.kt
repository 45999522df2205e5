/*
 * Tests the category, remarks and repeat screens that the add page opens for a result, and the
 * labels those screens leave on the add page. openTheAddPage builds MainActivity and the
 * AddActivity its add tap starts. open() taps a row on that page, saves the started intent in
 * request and builds the screen. done() taps the screen's confirm title and back() returns the
 * screen's result through that same request, so each screen must be opened by open() before its
 * result is returned.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.MainActivity
import com.dormevo.calculator.dawdler.ui.rc.CategorySettingBean
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** The category, remarks and repeat screens, each opened from the add-schedule page. */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    private lateinit var add: AddActivity
    /**
     * Set by each open() and read by back(); a second open() before back() replaces it, so results
     * have to be returned in the order the screens were opened.
     */
    private lateinit var request: Intent

    @Before
    fun openTheAddPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_right_title)!!.performClick()
        add = Robolectric.buildActivity(AddActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun label(id: Int) = add.findViewById<TextView>(id)!!.text.toString()

    /** Taps the row on the add page and builds the screen it started. */
    private fun <T : Activity> open(rowId: Int, cls: Class<T>): T {
        // The clock moves on a second before each row tap, so each tap comes well after the
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        add.findViewById<View>(rowId)!!.performClick()
        request = shadowOf(add).nextStartedActivity
        return Robolectric.buildActivity(cls, request).setup().get()
    }

    /** Hands the screen's result back to the add page. */
    private fun back(screen: Activity) {
        shadowOf(add).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun item(screen: Activity, position: Int) =
        screen.findViewById<RecyclerView>(R.id.category_setting_recycler)!!.let {
            // The fixed 1080 by 5000 layout lets the list bind enough rows;
            // findViewHolderForAdapterPosition returns null for an unbound position, and the !!
            // then fails the test.
            it.measure(0, 0)
            it.layout(0, 0, 1080, 5000)
            it.findViewHolderForAdapterPosition(position)!!.itemView
        }

    private fun enterName(name: String) {
        // The dialog read is the latest one shown, so this must follow the tap that opened the
        // name dialog; idling afterwards runs the updates the confirm posts.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.custom_category_input_nickname).setText(name)
        dialog.findViewById<TextView>(R.id.custom_category_select_bt_sure).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun done(screen: Activity) {
        screen.findViewById<TextView>(R.id.tv_right_title)!!.performClick()
        back(screen)
    }

    @Test
    fun pickedAddedAndRenamedCategoriesShowOnThePage() {
        val builtIn = open(R.id.add_schedule_type, CategorySettingActivity::class.java)
        // Built-in position 3 is shown on the add page as "工作".
        item(builtIn, 3).performClick()
        done(builtIn)
        assertEquals("工作", label(R.id.add_schedule_type))

        val custom = open(R.id.add_schedule_type, CategorySettingActivity::class.java)
        // Position 0 opens the name dialog; the named category then appears at position 6 and is
        // stored with id 6.
        item(custom, 0).performClick()
        enterName("健身")
        item(custom, 6).performClick()
        done(custom)
        assertEquals("健身", label(R.id.add_schedule_type))

        val rename = open(R.id.add_schedule_type, CategorySettingActivity::class.java)
        // A long press renames the category. The add page label and the stored data change at
        // once, before done(), and the label is still "跑步" after the result comes back.
        item(rename, 6).performLongClick()
        enterName("跑步")
        assertEquals("跑步", label(R.id.add_schedule_type))
        assertEquals("跑步", ScheduleUtils.getCategoryWithId(6)!!.data)
        done(rename)
        assertEquals("跑步", label(R.id.add_schedule_type))
    }

    @Test
    fun anEmptyNameAndTheSixteenthCustomCategoryAreRefused() {
        // Fourteen custom categories, ids 6 to 19, are inserted first, so the one added through
        // the dialog makes fifteen and the next tap on position 0 meets the limit.
        for (id in 6..19) ScheduleUtils.insertCategory(CategorySettingBean(id, R.mipmap.category_setting_diy, "c$id"))
        val screen = open(R.id.add_schedule_type, CategorySettingActivity::class.java)
        item(screen, 0).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // A name of only spaces is refused with a toast, and the dialog stays open for another
        // try.
        enterName("  ")
        assertEquals("请输入类别", ShadowToast.getTextOfLatestToast())
        enterName("第十五")
        assertFalse(dialog.isShowing)
        assertEquals(15, ScheduleUtils.getCategoryList().size)

        item(screen, 0).performClick()
        assertEquals("自定义已达上限", ShadowToast.getTextOfLatestToast())
        // The same dialog object is still the latest one, so the refused tap opened no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun typedRemarksShowTheirCountAndComeBack() {
        val screen = open(R.id.add_schedule_remarks, RemarksSettingActivity::class.java)
        val quantity = screen.findViewById<TextView>(R.id.remarks_setting_remarks_quantity)!!
        // The counter shows the number of characters typed out of 30: empty gives 0/30 and the
        // six-character text gives 6/30.
        assertEquals("0/30", quantity.text.toString())
        screen.findViewById<EditText>(R.id.remarks_setting_edit_remarks)!!.setText("买牛奶和面包")
        assertEquals("6/30", quantity.text.toString())
        screen.findViewById<TextView>(R.id.remarks_setting_right_title)!!.performClick()
        back(screen)
        assertEquals("买牛奶和面包", label(R.id.add_schedule_remarks))
    }

    @Test
    fun weeklyRepeatShowsTheBeginWeekdayAndComesBack() {
        // A new schedule begins now.
        val weekday = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 1]
        // Calendar counts Sunday as 1, hence the minus one: on a Tuesday (3) the array gives 周二
        // and the label reads 每周二.
        val screen = open(R.id.add_schedule_repeat, RepeatSettingActivity::class.java)
        screen.findViewById<TextView>(R.id.schedule_repeat_radio_three)!!.performClick()
        assertEquals("每$weekday", screen.findViewById<TextView>(R.id.repeat_setting_checked)!!.text.toString())
        done(screen)
        assertEquals("每$weekday", label(R.id.add_schedule_repeat))
    }

    @Test
    fun leavingTheRepeatScreenAfterAChangeAsksFirst() {
        val unchanged = open(R.id.add_schedule_repeat, RepeatSettingActivity::class.java)
        // With no change made, cancel finishes the screen straight away.
        unchanged.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertTrue(unchanged.isFinishing)

        val screen = open(R.id.add_schedule_repeat, RepeatSettingActivity::class.java)
        screen.findViewById<TextView>(R.id.schedule_repeat_radio_two)!!.performClick()
        screen.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        // After a change, cancel asks first. Confirming finishes the screen, and the add page
        // keeps 不重复, so the change is dropped.
        assertFalse(screen.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.reminder_setting_bt_sure).performClick()
        assertTrue(screen.isFinishing)
        back(screen)
        assertEquals("不重复", label(R.id.add_schedule_repeat))
    }
}
