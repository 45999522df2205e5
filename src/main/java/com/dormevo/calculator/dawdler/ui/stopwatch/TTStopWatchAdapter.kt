/*
 * Binds each Lap to an item_lap row showing a label with its id, its cumulative time and its split
 * time.
 */
package com.dormevo.calculator.dawdler.ui.stopwatch

import com.dormevo.calculator.dawdler.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TTStopWatchAdapter :
    BaseQuickAdapter<Lap, BaseViewHolder>(R.layout.item_lap) {
    /**
     * Both times go through TimeUtils.formatStopwatchTime as milliseconds.
     */
    override fun convert(holder: BaseViewHolder, item: Lap) {
        holder.setText(R.id.tv_time_count_num, "计次" + item.id)
        holder.setText(R.id.tv_time_count_time, TimeUtils.formatStopwatchTime(item.totalTime))
        holder.setText(R.id.tv_time_count_interval_time, TimeUtils.formatStopwatchTime(item.lapTime))
    }
}
