package com.dormevo.calculator.dawdler.ui.rc.activity

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemarksSettingActivityTest {

    @Test
    fun typedRemarksShowTheirCountAndComeBack() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemarksSettingActivity.actionStart(host, 3, "ab")
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(RemarksSettingActivity::class.java, intent).setup().get()
        val quantity = activity.findViewById<TextView>(R.id.remarks_setting_remarks_quantity)!!
        assertEquals("2/30", quantity.text.toString())

        activity.findViewById<EditText>(R.id.remarks_setting_edit_remarks)!!.setText("买牛奶和面包")
        assertEquals("6/30", quantity.text.toString())
        activity.findViewById<TextView>(R.id.remarks_setting_right_title)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("买牛奶和面包", shadowOf(activity).resultIntent.getStringExtra("remarkString"))
    }
}
