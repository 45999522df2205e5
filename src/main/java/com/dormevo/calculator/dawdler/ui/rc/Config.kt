package com.dormevo.calculator.dawdler.ui.rc

import com.dormevo.calculator.dawdler.util.MmkvUtil
import java.util.Calendar

object Config {
    /** The id of the schedule saved last; a new one takes the next. */
    var scheduleId: Int
        get() = MmkvUtil.getInt("schedule_id", 0)
        set(value) = MmkvUtil.setInt("schedule_id", value)

    /** The id of the birthday saved last. */
    var birthdayId: Int
        get() = MmkvUtil.getInt("birthday_id", 0)
        set(value) = MmkvUtil.setInt("birthday_id", value)

    /** The id of the commemoration day saved last. */
    var commemorationDayId: Int
        get() = MmkvUtil.getInt("commemoration_day_id", 0)
        set(value) = MmkvUtil.setInt("commemoration_day_id", value)

    /** Minutes since today's midnight. */
    val currentDayMinutes: Int
        get() {
            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        }

    /** A schedule not saved yet: id 0, no category, no reminders. */
    fun createNewSchedule(): Schedule {
        return Schedule(id = 0, categoryId = -1, remindList = mutableListOf())
    }
}
