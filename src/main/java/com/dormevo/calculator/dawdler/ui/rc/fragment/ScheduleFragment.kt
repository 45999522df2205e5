/*
 * Shows the stored schedules in a list grouped by day, or an empty-state view when there are none.
 * Each time initData or onResume runs, setupSchedules reloads the list from ScheduleUtils, sorts
 * it by parsed date, splits it into TempSchedule buckets and passes them to ScheduleAdapter. The
 * adapter gets nothing until initView has created it. Tapping the title or the empty view opens
 * AddActivity with a new schedule. An "addSchedule" EventBus message re-arms every stored schedule
 * through Config.
 */
package com.dormevo.calculator.dawdler.ui.rc.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseFragment
import com.dormevo.calculator.dawdler.ui.rc.Config
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import com.dormevo.calculator.dawdler.ui.rc.TempSchedule
import com.dormevo.calculator.dawdler.ui.rc.activity.AddActivity
import com.dormevo.calculator.dawdler.ui.rc.adapter.ScheduleAdapter
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_schedule.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleFragment : BaseFragment() {
    private var schedules = arrayListOf<Schedule>()
    /**
     * Stored date strings must match this pattern, or parse throws a ParseException while sorting.
     */
    private var df = SimpleDateFormat("yyyy年MM月dd日")

    /**
     * Buckets keep the order in which dates first appear, and schedules keep their input order
     * within a bucket. For example, dates [3日, 3日, 5日] give 3日 with two entries and 5日 with one.
     * The nested loop costs buckets × schedules comparisons.
     */
    private fun initSchedulesDate(list: ArrayList<Schedule>): MutableList<TempSchedule> {
        val data = arrayListOf<TempSchedule>()
        val timeList = arrayListOf<String>()
        for (entity: Schedule in list) {
            timeList.add(entity.date)
        }
        // Removes repeated dates but keeps their first-seen order, so sorted input gives buckets
        // in ascending date order.
        val linkedHashSet: LinkedHashSet<String> = LinkedHashSet(timeList)
        for (s: String in linkedHashSet) {
            data.add(TempSchedule(s, arrayListOf()))
        }

        for (j in 0 until data.size) {
            for (i in 0 until list.size) {
                if (list[i].date == data[j].date) {
                    data[j].tempScheduleBeanList.add(list[i])
                }
            }
        }

        return data
    }

    private var scheduleAdapter: ScheduleAdapter? = null
    private fun setupSchedules() {
        // Replaces the field on every call, so the view always reflects the latest stored list.
        schedules = ScheduleUtils.getScheduleList()
        if (schedules.size > 0) {
            rcv_schedule_list.visibility = View.VISIBLE
            ll_schedule_empty.visibility = View.GONE

            //排序
            schedules.sortWith(Comparator { o1, o2 ->
                val date1 = df.parse(o1.date)
                val date2 = df.parse(o2.date)
                // Earliest date first. Schedules on the same day compare as equal and keep their
                // relative order, because sortWith is a stable sort.
                if (date1.after(date2)) 1 else if (date1.before(date2)) -1 else 0
            })

            // When the list later becomes empty, the adapter keeps its old data; it is only hidden
            // by the else branch.
            scheduleAdapter?.setList(initSchedulesDate(schedules))
        } else {
            rcv_schedule_list.visibility = View.GONE
            ll_schedule_empty.visibility = View.VISIBLE
        }
    }

    /**
     * 更新定时任务
     */
    private fun updateSchedule() {
        // This local list shadows the field and does not refresh the view; the next onResume
        // reloads it.
        val schedules = ScheduleUtils.getScheduleList()
        for (schedule in schedules) {
            Config.scheduleNextSchedule(schedule)
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_schedule
    }

    override fun initData() {
        setupSchedules()
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), rl_schedule_top)
        // This registration is paired with the unregister in onDestroy, so events are received for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this)
        rcv_schedule_list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        scheduleAdapter = ScheduleAdapter()
        rcv_schedule_list.adapter = scheduleAdapter

        RxUtils.doubleClick(tv_right_title, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val schedule = Config.createNewSchedule()
                AddActivity.actionStartSchedule(requireActivity(), 0, schedule)
            }
        })

        RxUtils.doubleClick(ll_schedule_empty, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val schedule = Config.createNewSchedule()
                AddActivity.actionStartSchedule(requireActivity(), 0, schedule)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "addSchedule" -> {
                // Skips rescheduling once the hosting activity is finishing.
                if (requireActivity().isFinishing) return
                updateSchedule()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        setupSchedules()
    }
}
