/*
 * Opens a bottom, full-width sheet whose picker starts on the given Gregorian day, shown in lunar
 * form when isLunar is set. The lunar switch moves the picker between modes and keeps the same
 * day. On confirm, the listener gets both switch states and the picked day's Gregorian year, month
 * and day, and the sheet closes.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.widget.GregorianLunarCalendarDialog
import com.dormevo.calculator.dawdler.ui.rc.widget.ZSChineseCalendar
import java.util.Calendar

/**
 * 生日日期选择框: a day picked in the Gregorian or the lunar calendar, optionally without the
 * year, handed back as its Gregorian year, month and day.
 */
class BirthdaySettingDialog(
    activity: Activity,
    private val isLunar: Boolean,
    private val isGoneYear: Boolean,
    private val year: Int, //公历年
    private val month: Int,
    private val day: Int
) : Dialog(activity, R.style.CustomDialogStyle) {

    private var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_birthday_setting)
        // The gravity and layout go on the window after setContentView, so the sheet sits at the
        // bottom at full width.
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val yearMonthDay = findViewById<GregorianLunarCalendarDialog>(R.id.birthday_setting_year_month_day)
        val lunarSwitch = findViewById<CheckBox>(R.id.birthday_setting_lunar_switch)
        val goneYearSwitch = findViewById<CheckBox>(R.id.birthday_setting_gone_year_switch)
        val instance = Calendar.getInstance()
        // Calendar months start at 0, so a month of 1-12 needs one taken off.
        instance.set(year, month - 1, day)
        if (isLunar) {
            // Passing false puts the picker in lunar mode, showing the lunar date of this
            // Gregorian day.
            yearMonthDay.init(ZSChineseCalendar(instance), false)
        } else {
            yearMonthDay.init(instance)
        }
        lunarSwitch.isChecked = isLunar
        goneYearSwitch.isChecked = isGoneYear
        // Each mode switch shows the same day again in the other calendar.
        lunarSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                yearMonthDay.toLunarMode()
            } else {
                yearMonthDay.toGregorianMode()
            }
        }
        findViewById<View>(R.id.birthday_setting_bt_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.birthday_setting_bt_confirm).setOnClickListener {
            // calendarData is Gregorian in both modes, so the values handed on are Gregorian even
            // when the lunar switch is on.
            val calendar = yearMonthDay.calendarData.calendar
            // The year switch's state is only passed on; the pickers show the year either way.
            listener?.toDate(
                lunarSwitch.isChecked,
                goneYearSwitch.isChecked,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            dismiss()
        }
    }

    interface OnSelectButtonListener {
        fun toDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int)
    }
}
