/*
 * Tests what the reminder alarms do when they fire. With the app in front, a schedule alarm shows
 * its dialog; with the process cached, it posts a notification; a birthday alarm shows its own
 * dialog. Alarms are set either by saving through the add page or by calling Config's methods
 * directly, then read and fired through Robolectric's alarm shadow. fire() idles the main looper
 * afterwards, so work the receiver posts has run before any assertion.
 */
package com.dormevo.calculator.dawdler.ui.rc.receiver

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.MainActivity
import com.dormevo.calculator.dawdler.ui.rc.Birthday
import com.dormevo.calculator.dawdler.ui.rc.BirthdayUtils
import com.dormevo.calculator.dawdler.ui.rc.Config
import com.dormevo.calculator.dawdler.ui.rc.RemindSettingBean
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import com.dormevo.calculator.dawdler.ui.rc.activity.AddActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.ReminderSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.dialog.RemindDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.ScheduleRemindDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test reads its own shadow of the
     * AlarmManager.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** Fires the next alarm, as the system does when it is due. */
    private fun fire() {
        // peekNextScheduledAlarm gives the earliest alarm set; the !! fails the test if none was
        // set.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        ShadowLooper.idleMainLooper()
    }

    /** From the list: "添加", content, a begin in ten minutes, only "5分钟前", "保存"; the list back in front. */
    @Test
    fun scheduleSavedFromTheStartRemindsInFrontWithItsDialog() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().v<View>(R.id.tv_right_title).performClick()
        val add = Robolectric.buildActivity(AddActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        add.v<EditText>(R.id.add_schedule_edit).setText("看牙医")
        // Seconds and milliseconds are cleared because the pickers set only hour and minute, and
        // the alarm time is compared to the exact millisecond.
        val begin = Calendar.getInstance().apply { add(Calendar.MINUTE, 10); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        add.v<View>(R.id.add_schedule_begin_time_date).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<DatePicker>(R.id.begin_end_date_picker).updateDate(begin[Calendar.YEAR], begin[Calendar.MONTH], begin[Calendar.DAY_OF_MONTH])
            findViewById<TimePicker>(R.id.begin_end_time_picker).apply { hour = begin[Calendar.HOUR_OF_DAY]; minute = begin[Calendar.MINUTE] }
            findViewById<View>(R.id.begin_end_sure).performClick()
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        add.v<View>(R.id.add_schedule_remind).performClick()
        val request = shadowOf(add).nextStartedActivity
        val remind = Robolectric.buildActivity(ReminderSettingActivity::class.java, request).setup().get()
        // type2 is checked by default; swapping it for type3 leaves a single alarm, five minutes
        // before the begin.
        remind.v<CheckBox>(R.id.reminder_setting_type2).isChecked = false
        remind.v<CheckBox>(R.id.reminder_setting_type3).isChecked = true
        remind.v<View>(R.id.reminder_setting_sure).performClick()
        shadowOf(add).receiveResult(request, shadowOf(remind).resultCode, shadowOf(remind).resultIntent)
        add.v<View>(R.id.add_save).performClick()
        main.pause().resume()

        assertEquals(1, alarms.scheduledAlarms.size)
        // For example, a begin at 10:10:00 gives a trigger at 10:05:00, which is 300000 ms
        // earlier.
        assertEquals(begin.timeInMillis - 5 * 60_000, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        fire()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ScheduleRemindDialog && dialog.isShowing)
        assertEquals("看牙医", dialog.findViewById<TextView>(R.id.schedule_remind_content)!!.text.toString())
    }

    @Test
    fun dueScheduleInBackgroundPostsTheNotificationWithItsTime() {
        // The begin lies in 2099, so the alarm is in the future when it is set.
        val schedule = Schedule(id = 3, days = -1, beginYear = 2099, beginMonth = 5, beginDay = 3, beginHour = 9,
            beginMinute = 5, remindList = mutableListOf(RemindSettingBean(3, 0)))
        ScheduleUtils.insertSchedule(schedule)
        Config.scheduleNextSchedule(schedule)
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The app's process is listed as cached, so when the alarm fires the app is not in front
        // and the notification is posted instead of a dialog.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        fire()
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)
        // The notification's RemoteViews are inflated into a FrameLayout so their texts can be
        // read; the time shows the hour unpadded and the minute padded.
        val view = posted[0].contentView.apply(app, FrameLayout(app))
        assertEquals("您有1条提醒，日程即将开始", view.findViewById<TextView>(R.id.date)!!.text.toString())
        assertEquals("9:05", view.findViewById<TextView>(R.id.time)!!.text.toString())
    }

    @Test
    fun birthdayDueInOneDayShowsItsTitle() {
        val birthday = Birthday(id = 3, nickName = "小林", days = mutableListOf(1))
        BirthdayUtils.insertBirthday(birthday)
        Config.setupBirthdayClock(birthday, 1, 60)
        // A bare Activity is set up first, so an activity is running when the alarm fires.
        Robolectric.buildActivity(Activity::class.java).setup()
        fire()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RemindDialog)
        assertEquals("1天后将是小林的生日", dialog.findViewById<TextView>(R.id.remind_title)!!.text.toString())
    }
}
