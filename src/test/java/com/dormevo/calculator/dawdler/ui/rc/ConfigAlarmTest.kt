package com.dormevo.calculator.dawdler.ui.rc

import android.app.AlarmManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ConfigAlarmTest {
    private val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun oneOff(id: Int, begin: Calendar, remind: RemindSettingBean) = Schedule(
        id = id, days = -1, beginYear = begin[Calendar.YEAR], beginMonth = begin[Calendar.MONTH] + 1,
        beginDay = begin[Calendar.DAY_OF_MONTH], beginHour = begin[Calendar.HOUR_OF_DAY],
        beginMinute = begin[Calendar.MINUTE], remindList = mutableListOf(remind)
    )

    private fun at(daysFromToday: Int, minutes: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, daysFromToday)
        set(Calendar.HOUR_OF_DAY, minutes / 60); set(Calendar.MINUTE, minutes % 60)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** Monday 1 … Sunday 64 for a Calendar's day. */
    private fun maskOf(day: Calendar) = intArrayOf(64, 1, 2, 4, 8, 16, 32)[day[Calendar.DAY_OF_WEEK] - 1]

    @Test
    fun oneOffFiresAtBeginLessItsFirstReminderAndKeepsOneAlarmPerSchedule() {
        val begin = Calendar.getInstance().apply { add(Calendar.MINUTE, 10); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        Config.scheduleNextSchedule(oneOff(4, begin, RemindSettingBean(4, 0)))
        Config.scheduleNextSchedule(oneOff(4, begin, RemindSettingBean(3, 0)))
        val later = (begin.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 2) }
        Config.scheduleNextSchedule(oneOff(5, later, RemindSettingBean(9, 2, 1)))
        Config.setupBirthdayClock(Birthday(id = 4), 1, 60)
        assertEquals(3, alarms.scheduledAlarms.size)
        val first = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getIntExtra("schedule_id", 0) == 4 }
        assertEquals(begin.timeInMillis - 5 * 60_000, first.triggerAtTime)
        assertEquals("com.dormevo.calculator.dawdler.ui.rc.receiver.AlarmReceiver", shadowOf(first.operation).savedIntent.component!!.className)
        assertEquals(later.timeInMillis - 60 * 60_000,
            alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getIntExtra("schedule_id", 0) == 5 }.triggerAtTime)
    }

    @Test
    fun weeklyFiresOnTheNextMaskedDayLessTheOffset() {
        val inTwoDays = at(2, 9 * 60)
        Config.scheduleNextSchedule(Schedule(id = 1, days = maskOf(inTwoDays) or maskOf(at(-1, 0)), timeInMinutes = 9 * 60,
            remindList = mutableListOf(RemindSettingBean(7, 0))))
        assertEquals(at(1, 9 * 60).timeInMillis, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // Today's own weekday, at a time already gone today: a week on.
        Config.scheduleNextSchedule(Schedule(id = 1, days = maskOf(at(0, 0)), timeInMinutes = 0,
            remindList = mutableListOf(RemindSettingBean(2, 0))))
        assertEquals(at(7, 0).timeInMillis, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun pastTimeOrNoReminderCancelsTheSchedulesAlarm() {
        val soon = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        Config.scheduleNextSchedule(oneOff(2, soon, RemindSettingBean(2, 0)))
        Config.scheduleNextSchedule(oneOff(2, soon, RemindSettingBean(7, 0)))
        assertNull(alarms.peekNextScheduledAlarm())
        Config.scheduleNextSchedule(oneOff(2, soon, RemindSettingBean(2, 0)))
        Config.scheduleNextSchedule(oneOff(2, soon, RemindSettingBean(1, 0)))
        assertNull(alarms.peekNextScheduledAlarm())
        Config.scheduleNextSchedule(oneOff(2, soon, RemindSettingBean(2, 0)).apply { remindList.clear() })
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
