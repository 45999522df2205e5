/*
 * Schedules reminders through Config and inspects the AlarmManager's shadow. Times are built
 * relative to now, so the expectations hold on any day. Robolectric gives each test a fresh
 * application, so every test starts with no alarms.
 */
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

    /**
     * Negative days count back; minutes since midnight are split, so 9 * 60 gives 9:00, with
     * seconds and milliseconds zeroed.
     */
    private fun at(daysFromToday: Int, minutes: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, daysFromToday)
        set(Calendar.HOUR_OF_DAY, minutes / 60); set(Calendar.MINUTE, minutes % 60)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /**
     * days = -1 makes a one-off schedule dated by the begin fields, with Calendar's 0-based month
     * shifted to 1-based.
     */
    private fun oneOff(begin: Calendar, vararg reminds: RemindSettingBean) = Schedule(
        id = 4, days = -1, beginYear = begin[Calendar.YEAR], beginMonth = begin[Calendar.MONTH] + 1,
        beginDay = begin[Calendar.DAY_OF_MONTH], beginHour = begin[Calendar.HOUR_OF_DAY],
        beginMinute = begin[Calendar.MINUTE], remindList = reminds.toMutableList()
    )

    /** Monday 1 … Sunday 64 for a Calendar's day. */
    private fun maskOf(day: Calendar) = intArrayOf(64, 1, 2, 4, 8, 16, 32)[day[Calendar.DAY_OF_WEEK] - 1]

    @Test
    fun oneOffKeepsOneAlarmAtItsFirstReminderApartFromABirthdayOfTheSameId() {
        val begin = at(1, 10 * 60)
        // Rescheduling id 4 leaves one schedule alarm, and the birthday alarm with the same id is
        // kept separate, giving 2. The first listed reminder sets the trigger, here 2 hours before
        // the start.
        Config.scheduleNextSchedule(oneOff(begin, RemindSettingBean(4, 0)))
        Config.scheduleNextSchedule(oneOff(begin, RemindSettingBean(9, 2, 2), RemindSettingBean(3, 0)))
        Config.setupBirthdayClock(Birthday(id = 4), 1, 60)
        assertEquals(2, alarms.scheduledAlarms.size)
        val schedule = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.hasExtra("schedule_id") }
        assertEquals(begin.timeInMillis - 2 * 60 * 60_000, schedule.triggerAtTime)
    }

    @Test
    fun weeklyFiresOnTheNextMaskedDayLessTheOffset() {
        // The masks cover the day after tomorrow and yesterday's weekday, six days on. The nearer
        // one is two days away at 9:00, and the expected trigger a day earlier shows the (7, 0)
        // reminder's one-day lead.
        Config.scheduleNextSchedule(Schedule(id = 1, days = maskOf(at(2, 0)) or maskOf(at(-1, 0)), timeInMinutes = 9 * 60,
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
        // Each case first places a live alarm for the same id. A reminder that puts the trigger
        // before now, or an empty reminder list, must then remove that alarm rather than leave it.
        for (none in listOf(oneOff(soon, RemindSettingBean(7, 0)), oneOff(soon, RemindSettingBean(1, 0)), oneOff(soon))) {
            Config.scheduleNextSchedule(oneOff(soon, RemindSettingBean(2, 0)))
            Config.scheduleNextSchedule(none)
            assertNull(alarms.peekNextScheduledAlarm())
        }
    }
}
