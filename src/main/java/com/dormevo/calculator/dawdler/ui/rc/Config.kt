package com.dormevo.calculator.dawdler.ui.rc

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dormevo.calculator.dawdler.app.LRMyApplication
import com.dormevo.calculator.dawdler.ui.rc.receiver.AlarmReceiver
import com.dormevo.calculator.dawdler.util.MmkvUtil
import java.util.Calendar

object Config {
    /** The id of the schedule added last; a new one takes the next. */
    var scheduleId: Int
        get() = MmkvUtil.getInt("schedule_id", 0)
        set(value) = MmkvUtil.setInt("schedule_id", value)

    /** The id of the birthday added last. */
    var birthdayId: Int
        get() = MmkvUtil.getInt("birthday_id", 0)
        set(value) = MmkvUtil.setInt("birthday_id", value)

    /** The id of the commemoration day added last. */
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

    /**
     * Arms the schedule's alarm at its next occurrence less its first reminder's offset: a one-off
     * (days below 0) at its begin date and time, a repeating one on the next day of its weekday
     * mask (Monday 1 … Sunday 64) at timeInMinutes. No reminder, or a time already past, cancels it.
     */
    fun scheduleNextSchedule(schedule: Schedule) {
        val pendingIntent = broadcast(schedule.id, alarmIntent("schedule_id", schedule.id))
        val alarmManager = LRMyApplication.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val offset = if (schedule.remindList.isEmpty()) null else remindMinutes(schedule.remindList[0])
        val now = System.currentTimeMillis()
        var triggerAt: Long? = null
        if (offset != null) {
            val calendar = Calendar.getInstance()
            if (schedule.days < 0) {
                calendar.set(schedule.beginYear, schedule.beginMonth - 1, schedule.beginDay, schedule.beginHour, schedule.beginMinute, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.add(Calendar.MINUTE, -offset)
                if (calendar.timeInMillis > now) triggerAt = calendar.timeInMillis
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, schedule.timeInMinutes / 60)
                calendar.set(Calendar.MINUTE, schedule.timeInMinutes % 60)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // Occurrences from today on; a week past the offset always holds a masked day.
                for (i in 0..8 + offset / 1440) {
                    // Calendar's Sunday 1 … Saturday 7 to the mask's Monday 1 … Sunday 64.
                    val bit = 1 shl ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7)
                    val time = calendar.timeInMillis - offset * 60_000L
                    if (schedule.days and bit != 0 && time > now) {
                        triggerAt = time
                        break
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
        }
        if (triggerAt == null) {
            alarmManager.cancel(pendingIntent)
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }
    }

    /** Arms the birthday's reminder, daysAdvance days ahead of it, seconds from now. */
    fun setupBirthdayClock(birthday: Birthday, daysAdvance: Int, seconds: Int) {
        val intent = alarmIntent("birthday_id", birthday.id).putExtra("birthday_state", daysAdvance)
        setupClock(broadcast(birthday.id, intent), seconds)
    }

    /** Arms the commemoration day's reminder, daysAdvance days ahead of it, seconds from now. */
    fun setupCommemorationDayClock(day: CommemorationDay, daysAdvance: Int, seconds: Int) {
        val intent = alarmIntent("commemoration_day_id", day.id).putExtra("commemoration_day_state", daysAdvance)
        setupClock(broadcast(day.id, intent), seconds)
    }

    private fun setupClock(pendingIntent: PendingIntent, seconds: Int) {
        val alarmManager = LRMyApplication.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pendingIntent)
    }

    /**
     * A broadcast to AlarmReceiver with the id under idKey. The key is its action too, so that equal
     * ids of a schedule, a birthday and a commemoration day keep apart.
     */
    private fun alarmIntent(idKey: String, id: Int): Intent =
        Intent(LRMyApplication.instance, AlarmReceiver::class.java).setAction(idKey).putExtra(idKey, id)

    /** The request code is the id, so that each one keeps a single alarm. */
    private fun broadcast(id: Int, intent: Intent): PendingIntent = PendingIntent.getBroadcast(
        LRMyApplication.instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /** Minutes before the begin time of a reminder type (see RemindSettingBean), null for none. */
    private fun remindMinutes(remind: RemindSettingBean): Int? = when (remind.type) {
        2 -> 0
        3 -> 5
        4 -> 10
        5 -> 30
        6 -> 60
        7 -> 1440
        8 -> 3 * 1440
        9 -> when (remind.customType) {
            1 -> remind.data
            2 -> remind.data * 60
            3 -> remind.data * 1440
            else -> 0
        }
        else -> null
    }
}
