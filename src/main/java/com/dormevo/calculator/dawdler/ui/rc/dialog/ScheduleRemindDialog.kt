/*
 * Shows one schedule's content and its begin time, with a close button.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import java.text.DecimalFormat

/** A due schedule: its content and begin time, and a button that closes it. */
class ScheduleRemindDialog(activity: Activity?, private val schedule: Schedule) :
    Dialog(activity!!, R.style.CustomDialogStyle) {
    /**
     * Pads only the minute: hour 8, minute 5 shows as "8:05".
     */
    private val decimalFormat = DecimalFormat("00")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_remind)
        findViewById<TextView>(R.id.schedule_remind_content).text = schedule.content
        // Month and day are not zero-padded, and two spaces separate the date from the time.
        findViewById<TextView>(R.id.schedule_remind_time).text =
            "${schedule.beginYear}-${schedule.beginMonth}-${schedule.beginDay}  ${schedule.beginHour}:${decimalFormat.format(schedule.beginMinute)}"
        findViewById<TextView>(R.id.schedule_remind_close).setOnClickListener { dismiss() }
    }
}
