package com.dormevo.calculator.dawdler.ui.rc.activity

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.CategorySettingBean
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CategorySettingActivityTest {

    private fun open(categoryId: Int, category: String): CategorySettingActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CategorySettingActivity.actionStart(host, 2, categoryId, category)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CategorySettingActivity::class.java, intent).setup().get()
    }

    private fun item(activity: Activity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.category_setting_recycler)!!.let {
            it.measure(0, 0)
            it.layout(0, 0, 1080, 5000)
            it.findViewHolderForAdapterPosition(position)!!.itemView
        }

    private fun enterName(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.custom_category_input_nickname).setText(name)
        dialog.findViewById<TextView>(R.id.custom_category_select_bt_sure).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun done(activity: Activity): Pair<Int, String?> {
        activity.findViewById<TextView>(R.id.tv_right_title)!!.performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return result.getIntExtra("categoryId", -9) to result.getStringExtra("categoryString")
    }

    @Test
    fun picksBuiltInThenAddsPicksAndRenamesCustom() {
        val builtIn = open(-1, "")
        item(builtIn, 3).performClick()
        assertEquals(3 to "工作", done(builtIn))

        val activity = open(3, "工作")
        item(activity, 0).performClick()
        enterName("健身")
        item(activity, 6).performClick()
        item(activity, 6).performLongClick()
        enterName("跑步")
        assertEquals("跑步", ScheduleUtils.getCategoryWithId(6)!!.data)
        assertEquals(6 to "跑步", done(activity))
    }

    @Test
    fun emptyNameIsRefusedAndTheSixteenthCustomCategoryToo() {
        for (id in 6..19) ScheduleUtils.insertCategory(CategorySettingBean(id, R.mipmap.category_setting_diy, "c$id"))
        val activity = open(-1, "")
        item(activity, 0).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        enterName("  ")
        assertEquals("请输入类别", ShadowToast.getTextOfLatestToast())
        enterName("第十五")
        assertFalse(dialog.isShowing)
        assertEquals(15, ScheduleUtils.getCategoryList().size)

        item(activity, 0).performClick()
        assertEquals("自定义已达上限", ShadowToast.getTextOfLatestToast())
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
