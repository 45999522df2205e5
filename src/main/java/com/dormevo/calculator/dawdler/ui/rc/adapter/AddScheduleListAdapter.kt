/*
 * Displays one row per reminder option for a schedule, showing a label and the moment that
 * reminder fires. The schedule start is kept as separate year, month, day, hour and minute fields,
 * and convert reads them on every bind. For each offset type, convert builds a date string from
 * those fields and shifts it back by a number of seconds through DateUtils.addTime. It then loads
 * the result into one shared Calendar and formats it as year-month-day, two spaces, hour:minute.
 */
package com.dormevo.calculator.dawdler.ui.rc.adapter

import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.RemindSettingBean
import com.dormevo.calculator.dawdler.util.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.DecimalFormat
import java.util.Calendar

class AddScheduleListAdapter : BaseQuickAdapter<RemindSettingBean, BaseViewHolder>(R.layout.rc_add_remind_test_item) {

    /**
     * Every bind reuses this one instance, and each branch sets its time before reading any field,
     * so no value carries over between rows.
     */
    private var calendar: Calendar

    /**
     * These are the schedule start parts, and all of them stay 0 until setBeginDate is called.
     */
    private var beginYear = 0
    private var beginMonth = 0
    private var beginDay = 0
    private var beginHour = 0
    private var beginMinute = 0

    /**
     * Pads minutes to two digits, so minute 5 prints as 05, while hours and the date parts stay
     * unpadded.
     */
    private var decimalFormat = DecimalFormat("00")

    /**
     * Only stores the start and does not call notifyDataSetChanged, so call it before setList, or
     * notify afterwards so bound rows pick up the new time.
     */
    fun setBeginDate(beginYear: Int, beginMonth: Int, beginDay: Int, beginHour: Int, beginMinute: Int) {
        this.beginYear = beginYear
        this.beginMonth = beginMonth
        this.beginDay = beginDay
        this.beginHour = beginHour
        this.beginMinute = beginMinute
    }

    init {
        calendar = Calendar.getInstance()
    }

    /**
     * item.type picks the offset: 2 shows the start itself, 3 to 8 subtract fixed amounts, and 9
     * takes a custom amount from customType and data; any other type sets neither view.
     */
    override fun convert(holder: BaseViewHolder, item: RemindSettingBean) {
        when (item.type) {
            2 -> {
                holder.setText(R.id.remind_title, "正点提醒:")
                // No arithmetic happens here, so the stored fields print directly; hour 9 and
                // minute 7 give 9:07.
                holder.setText(R.id.remind_time, "$beginYear-$beginMonth-$beginDay  $beginHour:${decimalFormat.format(beginMinute)}")
            }
            3 -> {
                holder.setText(R.id.remind_title, "5分钟前提醒:")
                // The offset is in seconds, so -5 * 60 is -300; a start of 0:03 moves back to
                // 23:58 on the previous day, and the Calendar fields then show that earlier date.
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay  $beginHour:$beginMinute", -5 * 60)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                // Calendar.MONTH counts from 0, so 1 is added for display.
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
            4 -> {
                holder.setText(R.id.remind_title, "10分钟前提醒:")
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", -10 * 60)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
            5 -> {
                holder.setText(R.id.remind_title, "30分钟前提醒:")
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", -30 * 60)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
            6 -> {
                holder.setText(R.id.remind_title, "1小时前提醒:")
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", -60 * 60)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
            7 -> {
                holder.setText(R.id.remind_title, "1天前提醒:")
                // -60 * 60 * 24 is -86400 seconds, which is one day back.
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", -60 * 60 * 24)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
            8 -> {
                holder.setText(R.id.remind_title, "3天前提醒:")
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", -60 * 60 * 24 * 3)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
            9 -> {
                var seconds = 0
                // customType sets the unit: 1 for minutes, 2 for hours, 3 for days, so data 2 with
                // customType 2 gives 7200 seconds. Any other customType leaves seconds at 0 and
                // sets no title, so the time shown equals the start.
                when (item.customType) {
                    1 -> {
                        holder.setText(R.id.remind_title, "${item.data}分钟前提醒")
                        seconds = item.data * 60
                    }
                    2 -> {
                        holder.setText(R.id.remind_title, "${item.data}小时前提醒")
                        seconds = item.data * 60 * 60
                    }
                    3 -> {
                        holder.setText(R.id.remind_title, "${item.data}天前提醒")
                        // In Int arithmetic this stays in range only while data is at most 24855
                        // days.
                        seconds = item.data * 60 * 60 * 24
                    }
                }
                // Negating seconds moves the reminder earlier than the start, and the same
                // formatting steps as the fixed types then build the text.
                val date = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", -seconds)
                calendar.time = date
                val strBuilder = StringBuilder()
                strBuilder.append(calendar.get(Calendar.YEAR)).append('-')
                strBuilder.append(calendar.get(Calendar.MONTH) + 1).append('-')
                strBuilder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("  ")
                strBuilder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':')
                strBuilder.append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                holder.setText(R.id.remind_time, strBuilder.toString())
            }
        }
    }
}
