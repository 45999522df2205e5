/*
 * Lets the user pick how a schedule entry repeats, as state 0, 1 or 2, and returns the choice to
 * the launching activity. actionStart copies the starting state and the entry's start date into
 * companion fields. initViewZs wires the handlers, then checks the radio button for the stored
 * state. Each radio change rewrites repeatState and the label. Confirm returns it under
 * "repeatSettingState"; cancel and back compare it with the starting value and either close at
 * once or open ReminderSettingDialog first.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.rc.dialog.ReminderSettingDialog
import com.dormevo.calculator.dawdler.util.DateUtils
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class RepeatSettingActivity : BaseActivity() {
    var reminderSettingDialog: ReminderSettingDialog? = null
    override fun setZsLayoutId(): Int {
        return R.layout.activity_repeat_setting
    }

    override fun initZsData() {

    }

    /**
     * 初始化弹窗
     */
    private fun initReminderSettingDialog() {
        // A new dialog is built on each call and kept in the field; its sure() callback closes
        // this screen without setting a result, so the caller gets no repeat value.
        reminderSettingDialog = ReminderSettingDialog(this).apply {
            setOnSelectButtonListener(object : ReminderSettingDialog.OnSelectButtonListener {
                override fun sure() {
                    finish()
                }
            })
        }
        reminderSettingDialog?.show()
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initViewZs(savedInstanceState: Bundle?) {
        val rl_repeat_setting_top = findViewById<RelativeLayout>(R.id.rl_repeat_setting_top)
        StatusBarUtil.setPaddingSmart(this, rl_repeat_setting_top)
        StatusBarUtil.darkMode(this, true)


        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Started at 1 and still 1 closes directly; started at 0 and now 1 goes through the
            // dialog first.
            if (defaultRepeatState ==  repeatState) {
                finish()
            }else{
                initReminderSettingDialog()
            }
        }
        val llRightTitle = findViewById<TextView>(R.id.tv_right_title)
        RxUtils.doubleClick(llRightTitle,
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    val intent = Intent()
                    intent.putExtra("repeatSettingState", repeatState)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        val group = findViewById<RadioGroup>(R.id.schedule_repeat_radio_all)
        // Each branch keeps repeatState and the visible label in step; any other id leaves both
        // unchanged.
        group.onCheckedChange { _, checkedId ->
            when (checkedId) {
                R.id.schedule_repeat_radio_one -> {
                    repeatState = 0
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
                }
                R.id.schedule_repeat_radio_two -> {
                    repeatState = 1
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
                }
                R.id.schedule_repeat_radio_three -> {
                    repeatState = 2
                    // The weekday is taken from the entry's start date stored by actionStart, not
                    // from today.
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.getWeek(beginYear, beginMonth, beginDay)
                }
            }
        }
        // Shows the stored state; a value other than 0, 1 or 2 checks no button and leaves the
        // label as the layout sets it.
        when (repeatState) {
            0 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
            }
            1 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
            }
            2 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.getWeek(beginYear, beginMonth, beginDay)
            }
        }
    }

    /**
     * Uses the same check as cancel and skips super, so a changed choice always goes through the
     * dialog before closing.
     */
    override fun onBackPressed() {
        if (defaultRepeatState ==  repeatState) {
            finish()
        }else{
            initReminderSettingDialog()
        }
    }

    companion object {
        //日程重复设置
        private var defaultRepeatState = 0
        /**
         * Not reset when the screen closes, so a discarded choice stays until the next actionStart
         * overwrites it.
         */
        private var repeatState = 0
        private var beginYear = 0
        private var beginMonth = 0
        private var beginDay: Int = 0
        fun actionStart(activity: Activity, requestCode: Int, repeatStateInt: Int, beginYearInt: Int, beginMonthInt: Int, beginDayInt: Int) {
            // Both fields start equal, which lets cancel and back detect a change.
            defaultRepeatState = repeatStateInt
            repeatState = repeatStateInt
            beginYear = beginYearInt
            beginMonth = beginMonthInt
            beginDay = beginDayInt

            val intent = Intent(activity, RepeatSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
