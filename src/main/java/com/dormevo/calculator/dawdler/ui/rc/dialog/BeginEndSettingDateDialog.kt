/*
 * Sets a DatePicker and a 24-hour TimePicker to the begin time, or to the end time when one is
 * set, and reports the picked values through OnSelectButtonListener.sure. The first argument tells
 * a set (true) from a clear (false). On a begin pick, the last argument also says whether the old
 * end now comes before the new begin. The caller must set the listener before the buttons are
 * used, or the choice is lost.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.dormevo.calculator.dawdler.R

/**
 * Picks the begin (type 1) or end (type 2) date and time of a schedule; months are 1-12 and an end
 * year of 0 means no end. The end picker can also clear the end ("清除", sure with type false).
 */
class BeginEndSettingDateDialog(
    context: Context,
    private val type: Int,
    private val beginYear: Int,
    private val beginMonth: Int,
    private val beginDay: Int,
    private val beginHour: Int,
    private val beginMinute: Int,
    private val endYear: Int,
    private val endMonth: Int,
    private val endDay: Int,
    private val endHour: Int,
    private val endMinute: Int
) : Dialog(context, R.style.CustomDialogStyle) {
    private var onSelectButtonListener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(onSelectButtonListener: OnSelectButtonListener) {
        this.onSelectButtonListener = onSelectButtonListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_begin_end_setting_date)
        val datePicker = findViewById<DatePicker>(R.id.begin_end_date_picker)
        val timePicker = findViewById<TimePicker>(R.id.begin_end_time_picker)
        timePicker.setIs24HourView(true)
        // The end picker starts from the end already set, or else from the begin.
        val fromEnd = type == 2 && endYear > 0
        // DatePicker months run from 0, while this dialog uses 1-12, hence the minus one here and
        // the plus one when reading back.
        datePicker.updateDate(
            if (fromEnd) endYear else beginYear,
            (if (fromEnd) endMonth else beginMonth) - 1,
            if (fromEnd) endDay else beginDay
        )
        timePicker.currentHour = if (fromEnd) endHour else beginHour
        timePicker.currentMinute = if (fromEnd) endMinute else beginMinute

        // Only the end picker gets a clear button; the begin picker keeps it hidden.
        if (type == 2) {
            findViewById<TextView>(R.id.begin_end_clear).visibility = View.VISIBLE
            findViewById<TextView>(R.id.begin_end_clear).setOnClickListener {
                dismiss()
                // A clear passes zeros for every field and false for cleanEndTime.
                onSelectButtonListener?.sure(false, 0, 0, 0, 0, 0, false)
            }
        }
        findViewById<TextView>(R.id.begin_end_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.begin_end_sure).setOnClickListener {
            val year = datePicker.year
            val month = datePicker.month + 1
            val day = datePicker.dayOfMonth
            val hour = timePicker.currentHour
            val minute = timePicker.currentMinute
            // A new begin after the end already set clears the end.
            val cleanEndTime = type == 1 && endYear > 0 &&
                    key(year, month, day, hour, minute) > key(endYear, endMonth, endDay, endHour, endMinute)
            // The dialog closes before the listener runs, on both the sure and the clear path.
            dismiss()
            onSelectButtonListener?.sure(true, year, month, day, hour, minute, cleanEndTime)
        }
    }

    /**
     * Each field after the year takes two decimal digits, so month 3, day 5, 9:07 packs as year ×
     * 10^8 + 3050907. Comparing the numbers then matches comparing the times, and a begin equal to
     * the end does not clear it.
     */
    private fun key(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long {
        return (((year * 100L + month) * 100 + day) * 100 + hour) * 100 + minute
    }

    interface OnSelectButtonListener {
        fun sure(type: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, cleanEndTime: Boolean)
    }
}
