/*
 * Binds each Schedule to a row that shows its begin time and content. A tap on a row opens
 * ScheduleDetailsActivity for the schedule at that position in data.
 */
package com.dormevo.calculator.dawdler.ui.rc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.activity.ScheduleDetailsActivity
import java.text.DecimalFormat

/**
 * The schedules of one date: begin time and content; a tap opens the details.
 */
class ScheduleRecyclerAdapter : BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_rc_schedule_recycler) {
    /**
     * Pads the minute to two digits, so hour 9 and minute 5 show as "9:05"; the hour is not
     * padded.
     */
    private var decimalFormat = DecimalFormat("00")

    init {
        // position indexes the adapter's current data, so it matches the row that was tapped.
        setOnItemClickListener { _, _, position ->
            ScheduleDetailsActivity.actionStart(context, data[position])
        }
    }

    override fun convert(holder: BaseViewHolder, item: Schedule) {
        holder.setText(R.id.schedule_item_time, "${item.beginHour}:${decimalFormat.format(item.beginMinute)}")
        holder.setText(R.id.schedule_item_content, item.content)
    }
}
