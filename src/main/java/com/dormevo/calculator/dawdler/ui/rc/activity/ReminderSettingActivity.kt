/*
 * Shows eight reminder check boxes and a custom box with a count field and a unit radio group.
 * actionStart passes the caller's list in the intent, initZsData checks the matching boxes, and
 * the listeners set in initViewZs keep "不提醒" apart from the rest. The sure handler rebuilds the
 * list from what is checked and sets it as the result the caller gets for its requestCode; cancel
 * closes the screen without setting a result.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.rc.RemindSettingBean
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil

/**
 * Chooses the reminders of a schedule: any of types 2-8 and a custom one (type 9, a count of
 * minutes, hours or days), or "不提醒" (type 1) alone. The list comes back with RESULT_OK as
 * "remindSettingList".
 */
class ReminderSettingActivity : BaseActivity() {
    /** The check boxes of types 1 to 8, in order. */
    private val typeIds = intArrayOf(
        R.id.reminder_setting_type1, R.id.reminder_setting_type2, R.id.reminder_setting_type3, R.id.reminder_setting_type4,
        R.id.reminder_setting_type5, R.id.reminder_setting_type6, R.id.reminder_setting_type7, R.id.reminder_setting_type8
    )

    /** The custom unit buttons for customType 1 (minutes), 2 (hours), 3 (days). */
    private val unitIds = intArrayOf(R.id.reminder_setting_unit_minute, R.id.reminder_setting_unit_hour, R.id.reminder_setting_unit_day)

    override fun setZsLayoutId(): Int {
        return R.layout.activity_reminder_setting
    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.reminder_setting_rl_top))
        StatusBarUtil.darkMode(this, true)
        // typeIds[0] is type 1; drop(1) keeps that box out of the list it clears.
        val noReminder = findViewById<CheckBox>(typeIds[0])
        val others = typeIds.drop(1).map { findViewById<CheckBox>(it) } + findViewById<CheckBox>(R.id.reminder_setting_custom)
        // "不提醒" and the reminders exclude each other.
        noReminder.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) others.forEach { it.isChecked = false }
        }
        // Unchecking a box runs its listener with isChecked false, which does nothing, so the two
        // kinds of listener never start each other in a loop.
        others.forEach { box ->
            box.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) noReminder.isChecked = false
            }
        }
        findViewById<TextView>(R.id.reminder_setting_cancel).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.reminder_setting_sure), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val list = arrayListOf<RemindSettingBean>()
                // A box's position plus one is its type, so the third box gives type 3, and the
                // list keeps the typeIds order.
                typeIds.forEachIndexed { i, id ->
                    if (findViewById<CheckBox>(id).isChecked) list.add(RemindSettingBean(i + 1, 0))
                }
                // An empty or non-numeric count reads as 0, and the custom reminder is then left
                // out even when its box is checked.
                val count = findViewById<EditText>(R.id.reminder_setting_custom_count).text.toString().toIntOrNull() ?: 0
                if (findViewById<CheckBox>(R.id.reminder_setting_custom).isChecked && count > 0) {
                    // The unit is the checked button's position in unitIds plus one, so the hour
                    // button gives 2; initZsData reads it back as customType and the count as
                    // data.
                    val unit = unitIds.indexOf(findViewById<RadioGroup>(R.id.reminder_setting_custom_unit).checkedRadioButtonId) + 1
                    list.add(RemindSettingBean(9, unit, count))
                }
                setResult(Activity.RESULT_OK, Intent().putExtra("remindSettingList", list))
                finish()
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun initZsData() {
        // The cast needs an ArrayList, and actionStart always sends one.
        val list = intent.getSerializableExtra("remindSettingList") as ArrayList<RemindSettingBean>
        for (bean in list) {
            if (bean.type == 9) {
                findViewById<CheckBox>(R.id.reminder_setting_custom).isChecked = true
                findViewById<EditText>(R.id.reminder_setting_custom_count).setText(bean.data.toString())
                // This reverses the sure handler: customType 1 to 3 picks the minute, hour or day
                // button.
                findViewById<RadioGroup>(R.id.reminder_setting_custom_unit).check(unitIds[bean.customType - 1])
            } else {
                findViewById<CheckBox>(typeIds[bean.type - 1]).isChecked = true
            }
        }
    }

    companion object {
        fun actionStart(activity: Activity, requestCode: Int, remindList: List<RemindSettingBean>) {
            val intent = Intent(activity, ReminderSettingActivity::class.java)
            // Copying into an ArrayList makes the extra Serializable and matches the cast in
            // initZsData.
            intent.putExtra("remindSettingList", ArrayList(remindList))
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
