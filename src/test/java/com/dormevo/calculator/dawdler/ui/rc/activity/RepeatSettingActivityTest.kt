package com.dormevo.calculator.dawdler.ui.rc.activity

import android.app.Activity
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RepeatSettingActivityTest {

    // 2024-5-20 is a Monday.
    private fun open(repeatState: Int): RepeatSettingActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RepeatSettingActivity.actionStart(host, 1, repeatState, 2024, 5, 20)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(RepeatSettingActivity::class.java, intent).setup().get()
    }

    @Test
    fun weeklyRepeatShowsTheBeginWeekdayAndComesBack() {
        val activity = open(0)
        activity.findViewById<TextView>(R.id.schedule_repeat_radio_three)!!.performClick()
        assertEquals("每周一", activity.findViewById<TextView>(R.id.repeat_setting_checked)!!.text.toString())
        activity.findViewById<TextView>(R.id.tv_right_title)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("repeatSettingState", -1))
    }

    @Test
    fun leavingAfterAChangeAsksFirstAndUnchangedLeavesAtOnce() {
        val unchanged = open(1)
        unchanged.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertTrue(unchanged.isFinishing)

        val activity = open(1)
        activity.findViewById<TextView>(R.id.schedule_repeat_radio_one)!!.performClick()
        activity.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.reminder_setting_bt_sure).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
