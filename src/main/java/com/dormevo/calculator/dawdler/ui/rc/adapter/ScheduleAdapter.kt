/*
 * Shows schedules grouped by date: each group row shows its date and builds a nested list whose
 * adapter gets the group's schedules sorted by start time.
 */
package com.dormevo.calculator.dawdler.ui.rc.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.TempSchedule
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Collections

class ScheduleAdapter() : BaseQuickAdapter<TempSchedule, BaseViewHolder>(R.layout.item_rc_list_schedule_type) {

    /**
     * Holds only the adapter made by the latest bind, since convert creates a new one each time.
     */
    private var scheduleRecyclerAdapter: ScheduleRecyclerAdapter? = null

    private var df: SimpleDateFormat = SimpleDateFormat("HH:mm")

    override fun convert(holder: BaseViewHolder, item: TempSchedule) {
        holder.setText(R.id.content_type_text, item.date)
        val scheduleRecyclerView= holder.getView<RecyclerView>(R.id.schedule_list_recyclerView)

        scheduleRecyclerView.let {
            it.layoutManager = LinearLayoutManager(context)
            scheduleRecyclerAdapter =  ScheduleRecyclerAdapter()
            it.adapter = scheduleRecyclerAdapter
        }

        val list = item.tempScheduleBeanList
        // Compares parsed HH:mm times, so 9:5 comes before 10:0, which plain string order would
        // reverse.
        val comparator = Comparator<Schedule> { o1, o2 ->
            df.parse("${o1?.beginHour}:${o1.beginMinute}").compareTo(df.parse("${o2?.beginHour}:${o2.beginMinute}"))
        }

        if (list.size > 1) {
            // Sorts tempScheduleBeanList in place, so the item's own list keeps the new order.
            Collections.sort(list, comparator)
        }
        scheduleRecyclerAdapter?.setList(list)
    }

}
