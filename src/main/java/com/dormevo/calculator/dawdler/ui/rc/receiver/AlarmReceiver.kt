/*
 * Turns alarm broadcasts into reminders for schedules, birthdays and commemoration days. onReceive
 * picks the reminder kind from the id extra the intent carries, looks the record up through the
 * matching utility and builds a title. It then shows a dialog on the current activity, or posts a
 * notification when the app is in the background or no activity is tracked. showActionNotification
 * fills a custom RemoteViews layout and the shared builder field, then copies that builder's
 * settings one by one into a platform Notification.Builder to produce the notification it posts.
 * The notification id is kept in MMKV and cycles on every post.
 */
package com.dormevo.calculator.dawdler.ui.rc.receiver

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.MainActivity
import com.dormevo.calculator.dawdler.ui.rc.BirthdayUtils
import com.dormevo.calculator.dawdler.ui.rc.CommemorationDayUtils
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import com.dormevo.calculator.dawdler.ui.rc.TTNotificationsUtils
import com.dormevo.calculator.dawdler.ui.rc.dialog.RemindDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.ScheduleRemindDialog
import com.dormevo.calculator.dawdler.util.ActivityUtil
import com.dormevo.calculator.dawdler.util.AppRomutils
import com.dormevo.calculator.dawdler.util.MmkvUtil
import java.text.DecimalFormat
import compat.core.app.ActionBundler
import compat.core.app.NotificationBuilder
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class AlarmReceiver : BroadcastReceiver() {
    var scheduleRemindDialog: ScheduleRemindDialog? = null
    var remindDialog: RemindDialog? = null

    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("AlarmReceiver", "---------------------")
        // Only one branch runs: schedule_id is checked before birthday_id, which is checked before
        // commemoration_day_id. An intent with no extras, or with none of these keys, does
        // nothing.
        if (null != intent.extras && intent.extras!!.containsKey("schedule_id")) {
            Log.e("AlarmReceiver", "SCHEDULE_ID")
            // A missing id reads as -1. If the lookup returns null, the broadcast ends here with
            // no dialog and no notification.
            val schedule = ScheduleUtils.getScheduleWithId(
                    intent.getIntExtra(
                        "schedule_id",
                        -1
                    )
            ) ?: return
            // A reminder list with exactly one entry of type 1 produces no reminder. Two entries,
            // or one entry of another type, go on. A null list makes the size null, so the test is
            // false.
            if (schedule.remindList?.size == 1 && schedule.remindList!![0].type == 1) {
                return
            }
            // Schedules with iSign set are also dropped before any reminder is shown.
            if (schedule.iSign) {
                return
            }
            // Foreground with a tracked activity shows a dialog, and that path ignores the
            // notification setting. Foreground with no activity, and background, both post a
            // notification, but only when notifications are enabled.
            if (AppRomutils.appOnForeground(context)) {
                if (ActivityUtil.getInstance().currentActivity() == null) {
                    if (TTNotificationsUtils.areNotificationsEnabled(context)) {
                        // The content is the start time. The hour is not padded and the minute
                        // goes through decimalFormat, so hour 9 and minute 5 give 9:05.
                        showActionNotification(context, "您有1条提醒，日程即将开始", schedule.beginHour.toString() + ":" + decimalFormat.format(
                                schedule.beginMinute
                        ))
                    }
                } else {
                    // Overwrites any dialog this instance stored earlier. The earlier dialog is
                    // not dismissed here.
                    scheduleRemindDialog = ScheduleRemindDialog(ActivityUtil.getInstance().currentActivity(), schedule)
                    if (null != scheduleRemindDialog) {
                        scheduleRemindDialog!!.show()
                    }
                }
            } else {
                if (TTNotificationsUtils.areNotificationsEnabled(context)) {
                    showActionNotification(context, "您有1条提醒，日程即将开始", schedule.beginHour.toString() + ":" + decimalFormat.format(
                            schedule.beginMinute
                    ))
                }
            }
        } else if (null != intent.extras && intent.extras!!.containsKey("birthday_id")) {
            Log.e("AlarmReceiver", "BIRTHDAY_ID")
            val birthdayId = intent.getIntExtra(
                    "birthday_id",
                    -1
            )
            // Days in advance that this alarm was set for, or -1 when the extra is absent.
            val daysAdvance =
                intent.getIntExtra("birthday_state", -1)
            val birthday = BirthdayUtils.getBirthdayWithId(birthdayId)
            var title = ""
            // Only 0, 1, 3 and 7 set a title. Any other value, including the -1 default, leaves
            // the title empty. When the lookup returns null, the safe call makes the template
            // insert the text null.
            when (daysAdvance) {
                0 -> title = "今天是${birthday?.nickName}的生日"
                1 -> title = "1天后将是${birthday?.nickName}的生日"
                3 -> title = "3天后将是${birthday?.nickName}的生日"
                7 -> title = "7天后将是${birthday?.nickName}的生日"
            }
            if (AppRomutils.appOnForeground(context)) {
                if (ActivityUtil.getInstance().currentActivity() == null) {
                    if (TTNotificationsUtils.areNotificationsEnabled(context)) {
                        // Only the title is passed, so the time field in the layout shows the
                        // default 00:00.
                        showActionNotification(context, title)
                    }
                } else {
                    remindDialog = RemindDialog(ActivityUtil.getInstance().currentActivity(), title)
                    if (null != remindDialog) {
                        remindDialog!!.show()
                    }
                }
            } else {
                if (TTNotificationsUtils.areNotificationsEnabled(context)) {
                    showActionNotification(context, title)
                }
            }
        } else if (null != intent.extras && intent.extras!!.containsKey("commemoration_day_id")) {
            Log.e("AlarmReceiver", "COMMEMORATION_DAY_ID")
            val commemorationDayId =
                intent.getIntExtra("commemoration_day_id", -1)
            // Uses the same day-offset values as birthdays, read from commemoration_day_state.
            val daysAdvance = intent.getIntExtra("commemoration_day_state", -1)
            val commemorationDay = CommemorationDayUtils.getCommemorationDayWithId(commemorationDayId)
            var title = ""
            // As with birthdays, only 0, 1, 3 and 7 set a title, and a null record puts null into
            // the text.
            when (daysAdvance) {
                0 -> title = "今天是${commemorationDay?.nickName}周年纪念日"
                1 -> title = "1天后将是${commemorationDay?.nickName}周年纪念日"
                3 -> title = "3天后将是${commemorationDay?.nickName}周年纪念日"
                7 -> title = "7天后将是${commemorationDay?.nickName}周年纪念日"
            }
            if (AppRomutils.appOnForeground(context)) {
                if (ActivityUtil.getInstance().currentActivity() == null) {
                    if (TTNotificationsUtils.areNotificationsEnabled(context)) {
                        showActionNotification(context, title)
                    }
                } else {
                    remindDialog = RemindDialog(ActivityUtil.getInstance().currentActivity(), title)
                    if (null != remindDialog) {
                        remindDialog!!.show()
                    }
                }
            } else {
                if (TTNotificationsUtils.areNotificationsEnabled(context)) {
                    showActionNotification(context, title)
                }
            }
        }
    }

    /** 显示带点按反馈的通知  */
    private fun showActionNotification(context: Context, title: String, content: String = "00:00") {
        // The id stays in 12..1001. A stored 0 or 1001 becomes 12, 12 becomes 13, and 1000 becomes
        // 1001, which resets to 12 on the next call. Each post gets a new notification id and
        // request code, so earlier reminders are not replaced until the cycle wraps.
        var id = MmkvUtil.getInt("notifi_action_id", 0)
        if (id < 12 || id > 1000) id = 12 else id++
        MmkvUtil.setInt("notifi_action_id", id)
        // The custom layout carries all visible text, which is why the title and text fields are
        // set to null further down.
        val notifyView = RemoteViews(context.packageName, R.layout.view_notifi_action)
        //实例化跳转Intent
        val mainIntent = Intent(context, MainActivity::class.java)
        // NEW_TASK is required because a receiver context is not an activity. CLEAR_TOP brings an
        // existing MainActivity forward and removes the activities above it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        //创建PendingIntent
        val mainPendingIntent = PendingIntent.getActivity(
                context,
                id,
                mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The title goes into the view with id date, and the content goes into the view with id
        // time.
        notifyView.setTextViewText(
                R.id.date,
                title
        )
        notifyView.setTextViewText(R.id.time, content)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from O onward. Creating a channel that already exists keeps its
        // importance and sound as they were, so these settings only take effect the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置唯一标识
            val channelId = "Notifa"
            //设置渠道名字,用户可以在手机通知设置界面看到,应该和app名字相关
            val name: CharSequence = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            //创建渠道类
            val notificationChannel = NotificationChannel(channelId, name, importance)
            // The channel has no sound, so notifications on O and later are silent unless the user
            // changes the channel.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
            // The shared builder field is set here on every call. All later builder!! reads in
            // this method depend on this assignment having already run.
            builder = NotificationBuilder(context, channelId).apply {
                notification.icon = R.drawable.ic_app_icon
            }
        } else {
            builder = NotificationBuilder(context, null).apply {
                notification.icon = R.drawable.ic_app_icon
            }
        }
        // decodeResource can return null. In that case scaling is skipped and the large icon is
        // set to null.
        val icon: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.ic_app_icon)
        // Scaling runs only below API 27. From 27 on, the bitmap is passed through as decoded.
        if (icon != null && Build.VERSION.SDK_INT < 27) {
            val res: Resources = builder!!.context.resources
            val maxWidth = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width)
            val maxHeight = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height)
            if (icon.width > maxWidth || icon.height > maxHeight) {
                // The smaller ratio keeps the aspect ratio. For example, with limits of 64x64 and
                // a 128x96 icon, ratio = min(0.5, 0.667) = 0.5, which gives 64x48. max(1.0, …)
                // keeps a zero dimension from dividing by zero.
                val ratio = min(
                        maxWidth.toDouble() / max(1.0, icon.width.toDouble()),
                        maxHeight.toDouble() / max(1.0, icon.height.toDouble())
                )
                val width = ceil(ratio * icon.width).toInt()
                val height = ceil(ratio * icon.height).toInt()
                builder!!.largeIcon = Bitmap.createScaledBitmap(icon, width, height, true)
            } else {
                builder!!.largeIcon = icon
            }
        } else {
            builder!!.largeIcon = icon
        }
        // Sets the custom layout on the compat notification, which is later copied into the
        // platform builder.
        builder!!.notification.contentView = notifyView
        builder!!.contentIntent = mainPendingIntent
        // Pre-O systems use the priority for ranking, while O and later use the channel importance.
        builder!!.priority = Notification.PRIORITY_MAX
        // Auto-cancel dismisses the notification when tapped. The flag reaches the platform
        // builder through setAutoCancel below.
        builder!!.notification.flags = builder!!.notification.flags or Notification.FLAG_AUTO_CANCEL
        val mExtras = Bundle()
        val b: Notification.Builder
        // A platform builder is made from the compat builder's context and channel id. The
        // settings are then copied by hand, so a field set on the compat builder but not copied
        // below does not reach the posted notification.
        b = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(builder!!.context, builder!!.channelId)
        } else {
            Notification.Builder(builder!!.context)
        }
        val stat = builder!!.notification
        // Copies the stored Notification fields. Title, text and info are set to null because the
        // RemoteViews layout shows the text.
        b.setWhen(stat.`when`)
                .setSmallIcon(stat.icon, stat.iconLevel)
                .setContent(stat.contentView)
                .setTicker(stat.tickerText, null)
                .setVibrate(stat.vibrate)
                .setLights(stat.ledARGB, stat.ledOnMS, stat.ledOffMS)
                .setOngoing(stat.flags and Notification.FLAG_ONGOING_EVENT != 0)
                .setOnlyAlertOnce(stat.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
                .setAutoCancel(stat.flags and Notification.FLAG_AUTO_CANCEL != 0)
                .setDefaults(stat.defaults)
                .setContentTitle(null)
                .setContentText(null)
                .setContentInfo(null)
                .setContentIntent(builder!!.contentIntent)
                .setDeleteIntent(stat.deleteIntent)
                .setFullScreenIntent(null, stat.flags and Notification.FLAG_HIGH_PRIORITY != 0)
                .setLargeIcon(builder!!.largeIcon)
                .setNumber(0)
                .setProgress(0, 0, false)
        b.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(builder!!.priority)
        // Each action keeps only its icon. Title and intent are null. The support extras keys
        // mirror the platform setters, which exist only on N, P and Q respectively.
        for (action in builder!!.actions) {
            var actionIcon: android.graphics.drawable.Icon? = null
            val iconCompat = action.icon
            if (iconCompat != null) {
                actionIcon = iconCompat.toIcon()
            }
            val actionBuilder: Notification.Action.Builder = Notification.Action.Builder(actionIcon,
                    null,
                    null)
            val actionExtras = Bundle()
            actionExtras.putBoolean("android.support.allowGeneratedReplies", false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                actionBuilder.setAllowGeneratedReplies(false)
            }
            actionExtras.putInt(
                    "android.support.action.semanticAction",
                    Notification.Action.SEMANTIC_ACTION_NONE
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                actionBuilder.setContextual(false)
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", false)
            actionBuilder.addExtras(actionExtras)
            b.addAction(actionBuilder.build())
        }
        // mExtras gets a copy of the builder extras. It is attached only below N, while N and
        // later attach builder.extras directly.
        val builderExtras = builder!!.extras
        if (builderExtras != null) {
            mExtras.putAll(builderExtras)
        }
        b.setShowWhen(builder!!.showWhen)
        b.setLocalOnly(builder!!.localOnly)
                .setGroup(null)
                .setGroupSummary(false)
                .setSortKey(null)
        // Captured here so the post-build group-alert handling below N can read it after build().
        val groupAlertBehaviour: Int = builder!!.groupAlertBehavior
        b.setCategory(null)
                .setColor(builder!!.color)
                .setVisibility(
                        builder!!.visibility
                )
                .setPublicVersion(null)
                .setSound(stat.sound, stat.audioAttributes)
        for (person in builder!!.people) {
            b.addPerson(person)
        }
        // Invisible actions are bundled under keys "0", "1", and so on, inside the
        // android.car.EXTENSIONS bundle. That bundle is stored both in builder.extras and in
        // mExtras, so it reaches the notification whichever extras path the API level uses.
        if (builder!!.invisibleActions.size > 0) {
            if (builder!!.extras == null) {
                builder!!.extras = Bundle()
            }
            var actionExtras = builder!!.extras.getBundle("android.car.EXTENSIONS")
            if (actionExtras == null) {
                actionExtras = Bundle()
            }
            val actionsBundle = Bundle()
            for (i in builder!!.invisibleActions.indices) {
                actionsBundle.putBundle(i.toString(), ActionBundler.toBundle(builder!!.invisibleActions[i]))
            }
            actionExtras.putBundle("invisible_actions", actionsBundle)
            if (builder!!.extras == null) {
                builder!!.extras = Bundle()
            }
            builder!!.extras.putBundle("android.car.EXTENSIONS", actionExtras)
            mExtras.putBundle("android.car.EXTENSIONS", actionExtras)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            b.setExtras(builder!!.extras)
                    .setRemoteInputHistory(null as Array<CharSequence?>?)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setBadgeIconType(
                    builder!!.badgeIconType
            )
                    .setShortcutId(null)
                    .setTimeoutAfter(0L)
                    .setGroupAlertBehavior(
                            groupAlertBehaviour
                    )
            // When a channel id is set, sound, defaults, lights and vibration are cleared on the
            // builder, because on O and later the channel controls them.
            if (!TextUtils.isEmpty(builder!!.channelId)) {
                b.setSound(null)
                        .setDefaults(0)
                        .setLights(0, 0, 0)
                        .setVibrate(null)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            b.setAllowSystemGeneratedContextualActions(builder!!.allowSystemGeneratedContextualActions)
            b.setBubbleMetadata(null)
        }
        val result: Notification
        // Before O there is no setGroupAlertBehavior, so it is emulated by removing sound and
        // vibrate from the built notification. GROUP_ALERT_CHILDREN silences a group summary, and
        // GROUP_ALERT_SUMMARY silences group children. GROUP_ALERT_ALL (0) leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = b.build()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = b.build()
            if (groupAlertBehaviour != 0) {
                if (result.group != null
                    && result.flags and Notification.FLAG_GROUP_SUMMARY != 0
                    && groupAlertBehaviour == Notification.GROUP_ALERT_CHILDREN
                ) {
                    result.sound = null
                    result.vibrate = null
                    // Clearing the DEFAULT_SOUND and DEFAULT_VIBRATE bits stops the system default
                    // sound and vibration from coming back through defaults after the sound and
                    // vibrate fields are nulled.
                    result.defaults = result.defaults and Notification.DEFAULT_SOUND.inv()
                    result.defaults = result.defaults and Notification.DEFAULT_VIBRATE.inv()
                }
                if (result.group != null
                    && result.flags and Notification.FLAG_GROUP_SUMMARY == 0
                    && groupAlertBehaviour == Notification.GROUP_ALERT_SUMMARY
                ) {
                    result.sound = null
                    result.vibrate = null
                    result.defaults = result.defaults and Notification.DEFAULT_SOUND.inv()
                    result.defaults = result.defaults and Notification.DEFAULT_VIBRATE.inv()
                }
            }
        } else {
            // Below N, the extras prepared in mExtras are attached just before build.
            b.setExtras(mExtras)
            result = b.build()
            if (groupAlertBehaviour != 0) {
                if (result.group != null
                    && result.flags and Notification.FLAG_GROUP_SUMMARY != 0
                    && groupAlertBehaviour == Notification.GROUP_ALERT_CHILDREN
                ) {
                    result.sound = null
                    result.vibrate = null
                    result.defaults = result.defaults and Notification.DEFAULT_SOUND.inv()
                    result.defaults = result.defaults and Notification.DEFAULT_VIBRATE.inv()
                }
                if (result.group != null
                    && result.flags and Notification.FLAG_GROUP_SUMMARY == 0
                    && groupAlertBehaviour == Notification.GROUP_ALERT_SUMMARY
                ) {
                    result.sound = null
                    result.vibrate = null
                    result.defaults = result.defaults and Notification.DEFAULT_SOUND.inv()
                    result.defaults = result.defaults and Notification.DEFAULT_VIBRATE.inv()
                }
            }
        }
        // Posting with the cycled id adds a new entry instead of replacing the previous reminder,
        // unless the id matches one still showing after the cycle wraps.
        notificationManager.notify(id, result)
    }

    /**
     * Holds the compat builder. showActionNotification replaces it on every call, and it is read
     * only inside that call.
     */
    var builder: NotificationBuilder? = null
    /**
     * The pattern "00" pads to two digits, so 5 formats as 05 and 30 as 30.
     */
    var decimalFormat = DecimalFormat("00")
}
