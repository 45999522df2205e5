/*
 * Shows one saved schedule read-only, and lets the user edit it, delete it or flip its reminder
 * flag. A caller hands the schedule to actionStart, which stores it in a companion field and puts
 * its id in the Intent; a recreated screen reloads the schedule by that id. initViewZs wires the
 * header and the tap handlers. initZsData passes the schedule's begin and end values into
 * dealData, which writes the time text, then has initScheduleRemind and initRepeatState build
 * labels from the copied fields. Every reminder toggle changes the shared schedule object's iSign
 * and saves it at once through ScheduleUtils.updateSchedule.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.rc.RemindSettingBean
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import com.dormevo.calculator.dawdler.ui.rc.ZSLunarUtil
import com.dormevo.calculator.dawdler.ui.rc.dialog.ScheduleDeleteDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.ScheduleRepeatDialog
import com.dormevo.calculator.dawdler.util.DateUtils
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil
import java.text.DecimalFormat
import java.util.Calendar

class ScheduleDetailsActivity : BaseActivity() {

    /**
     * Copies of the schedule's begin date and time, set in dealData. initRepeatState and
     * initScheduleRemind read these fields, not the schedule, so dealData must assign them before
     * either runs.
     */
    private var mBeginYear = 0
    private var mBeginMonth = 0
    private var mBeginDay = 0
    private var mBeginHour = 0
    private var mBeginMinute = 0

    /**
     * Copies of the end date and time. If the year, month or day is zero, no end line is shown.
     */
    private var mEndYear = 0
    private var mEndMonth = 0
    private var mEnDay = 0
    private var mEndHour = 0
    private var mEndMinute = 0

    /**
     * True when repeatSetting is above zero. It is passed to the delete dialog, and it decides
     * whether a reminder toggle opens the repeat dialog or flips the flag directly.
     */
    private var isRepeat = false
    private var repeatState = 0
    private var scheduleDeleteDialog: ScheduleDeleteDialog? = null
    private var scheduleRepeatDialog: ScheduleRepeatDialog? = null
    /**
     * Reminder entries taken from the schedule in dealData. Only the entry at index 0 is ever
     * displayed.
     */
    private var remindList: List<RemindSettingBean>? = mutableListOf()
    private var categoryState = -1
    private var remarkString = ""
    /**
     * Pads minutes to two digits, so 5 becomes 05. Hours, months and days are appended without
     * padding.
     */
    private var decimalFormat = DecimalFormat("00")
    /**
     * Shared by every shifted reminder case. It turns the Date from DateUtils.addTime back into
     * year, month, day, hour and minute.
     */
    private var calendar = Calendar.getInstance()
    companion object {

        // The schedule is passed through this shared static field; the Intent carries only its id,
        // from which a screen the system recreates (as after the process was killed) reads it
        // again. A later actionStart call replaces it for any instance still open.
        private lateinit var schedule: Schedule

        // The static field is set before startActivity because a fresh launch reads it directly
        // and ignores the id. Only a recreated screen uses the id.
        fun actionStart(activity: Context, schedule: Schedule) {
            this.schedule = schedule
            activity.startActivity(Intent(activity, ScheduleDetailsActivity::class.java).putExtra("schedule_id", schedule.id))
        }
    }

    override fun setZsLayoutId(): Int {
        return R.layout.activity_schedule_details_zs
    }

    /**
     * Builds the header and tap handlers. On recreation it restores schedule first, because every
     * handler here and initZsData read it.
     */
    override fun initViewZs(savedInstanceState: Bundle?) {
        // The id extra defaults to 0 when missing. The non-null assertion throws if ScheduleUtils
        // finds no schedule with that id.
        if (savedInstanceState != null) schedule = ScheduleUtils.getScheduleWithId(intent.getIntExtra("schedule_id", 0))!!
        // Pads the top bar so it sits below the status bar, then sets the status bar mode through
        // StatusBarUtil.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.schedule_details_rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.schedule_details_tv_title).text = "日程详情"
        findViewById<TextView>(R.id.schedule_details_tv_right_title).text = " 编辑 "

        findViewById<TextView>(R.id.schedule_details_tv_right_title)
            .setTextColor(resources.getColor(R.color.color_3593e1, null))
        findViewById<ImageView>(R.id.schedule_details_iv_back).setOnClickListener {
            finish()
        }
        // Each tap goes through RxUtils.doubleClick. Edit opens AddActivity with 0 and the same
        // schedule object, then finishes, so backing out of the editor does not return to this
        // screen.
        RxUtils.doubleClick(findViewById<TextView>(R.id.schedule_details_tv_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartSchedule(
                    this@ScheduleDetailsActivity,
                    0,
                    schedule
                )
                finish()
            }
        })
        // Delete always goes through the confirmation dialog. Nothing is removed until that dialog
        // calls sure.
        RxUtils.doubleClick(findViewById<TextView>(R.id.schedule_details_delete), object : RxUtils.OnEvent {
            override fun onEventClick() {
                initScheduleDeleteDialog()
            }
        })
        // A repeating schedule opens the repeat dialog with the switch's current state. A one-off
        // schedule flips iSign right here.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.schedule_details_tip_switch), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                } else {
                    // The view is set from the old flag before the flag flips, so the view and
                    // iSign end on the same new value. The change is saved immediately.
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }
        })
        // Tapping the text label beside the switch runs the same toggle as tapping the switch
        // image.
        RxUtils.doubleClick(findViewById<TextView>(R.id.schedule_details_switch_tip), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                } else {
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }
        })
    }

    /**
     * Fills the screen from schedule. isRepeat must be set before any tap handler runs, and the
     * switch state comes straight from iSign.
     */
    override fun initZsData() {
        findViewById<TextView>(R.id.schedule_details_name).text = schedule.content

        isRepeat = schedule.repeatSetting > 0

        dealData(
            schedule.beginYear,
            schedule.beginMonth,
            schedule.beginDay,
            schedule.beginHour,
            schedule.beginMinute,
            schedule.endYear,
            schedule.endMonth,
            schedule.enDay,
            schedule.endHour,
            schedule.endMinute
        )

        //提醒
        findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = schedule.iSign
    }

    /**
     * Copies the begin and end values into the fields and pulls reminder, repeat, category and
     * remark data from the schedule. It then writes the time text and calls the reminder and
     * repeat renderers, which depend on those fields. Example: a begin of 9:05 with no end day
     * gives one line ending in 9:05 and the start suffix. A set end date adds a second line after
     * a newline.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        mBeginYear: Int,
        mBeginMonth: Int,
        mBeginDay: Int,
        mBeginHour: Int,
        mBeginMinute: Int,
        mEndYear: Int,
        mEndMonth: Int,
        mEnDay: Int,
        mEndHour: Int,
        mEndMinute: Int
    ) {
        this.mBeginYear = mBeginYear
        this.mBeginMonth = mBeginMonth
        this.mBeginDay = mBeginDay
        this.mBeginHour = mBeginHour
        this.mBeginMinute = mBeginMinute
        this.mEndYear = mEndYear
        this.mEndMonth = mEndMonth
        this.mEnDay = mEnDay
        this.mEndHour = mEndHour
        this.mEndMinute = mEndMinute

        // Must run before initScheduleRemind below, which reads remindList. repeatState is
        // likewise passed on to initRepeatState.
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryState = schedule.categoryId
        remarkString = schedule.remarksString

        // The format is year-month-day, the DateUtils.getWeek text, two spaces, the hour, a colon,
        // the padded minute, then the start suffix. The end line uses the same layout with the end
        // suffix.
        var startTime = "$mBeginYear-$mBeginMonth-$mBeginDay ${
            DateUtils.getWeek(
                this.mBeginYear,
                this.mBeginMonth,
                this.mBeginDay
            )
        }" + "  " + "$mBeginHour:${decimalFormat.format(this.mBeginMinute)}" + "开始"
        // The end line appears only when an end date is set.
        if (this.mEndYear > 0 && this.mEndMonth > 0 && this.mEnDay > 0) {
            var endTime =
                "${mEndYear}-${mEndMonth}-${mEnDay} ${DateUtils.getWeek(mEndYear, mEndMonth, mEnDay)}" + "  " + "${mEndHour}:${decimalFormat.format(
                    mEndMinute
                )}" + "结束"

            findViewById<TextView?>(R.id.schedule_details_time).text = startTime + "\n" + endTime

        } else {
            findViewById<TextView?>(R.id.schedule_details_time).text = startTime
        }

        //提醒设置
        initScheduleRemind()
        //重复设置
        initRepeatState(repeatState)
        //分类显示
        if (TextUtils.isEmpty(schedule.categoryString)) {
            // TextUtils.isEmpty treats null and an empty string alike. Either one hides the
            // category label rather than showing a blank one.
            findViewById<TextView>(R.id.schedule_details_category_tip).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.schedule_details_category_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.schedule_details_category_tip).text =
                schedule.categoryString
        }
    }

    /**
     * Maps the repeat code to a label: 0 no repeat, 1 daily, 2 weekly using the begin date's week
     * text, 3 monthly on the begin day, 4 yearly on the begin month and day. Codes 5 and 6 use
     * values from ZSLunarUtil. Any other code leaves the label as it was. Example: code 3 with a
     * begin day of 15 gives 每月15日.
     */
    private fun initRepeatState(repeatState: Int) {
        when (repeatState) {
            0 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "不重复"
            }
            1 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每天"
            }
            2 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text =
                    "每" + DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)
            }
            3 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text =
                    StringBuilder("每月")
                        .append(mBeginDay)
                        .append('日')
                        .toString()
            }
            4 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text =
                    StringBuilder("每年")
                        .append(mBeginMonth)
                        .append('月')
                        .append(mBeginDay)
                        .append('日')
                        .toString()
            }
            5 -> {
                // For the lunar monthly label, only element 1 of the solarToLunar result is
                // appended.
                val moon = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text =
                    StringBuilder("农历每月")
                        .append(moon[1])
                        .append('号')
                        .toString()
            }
            6 -> {
                // For the lunar yearly label, elements 0 and 1 are appended back to back, with
                // nothing between them.
                val moon = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text =
                    StringBuilder("农历每年")
                        .append(moon[0])
                        .append(moon[1])
                        .append('号')
                        .toString()
            }
            else -> {}
        }
    }

    /**
     * A new dialog is built on every tap, with isRepeat passed in. Only sure is handled here.
     */
    private fun initScheduleDeleteDialog() {
        scheduleDeleteDialog = ScheduleDeleteDialog(this@ScheduleDetailsActivity, isRepeat)
        scheduleDeleteDialog?.setOnSelectButtonListener(object :
            ScheduleDeleteDialog.OnSelectButtonListener {
            override fun sure() {
                // The whole schedule object goes to deleteScheduleList, and the screen closes
                // right after.
                ScheduleUtils.deleteScheduleList(schedule)
                finish()
            }
        })
        scheduleDeleteDialog?.show()
    }

    /**
     * Renders only the first reminder entry. An empty list and type 1 both show the no-reminder
     * text. Type 2 shows the begin time itself. Types 3 to 8 shift the begin time back by 5, 10,
     * 30 and 60 minutes, one day and three days. Type 9 is a custom offset. Any other type leaves
     * both labels unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind() {
        // The non-null assertion throws if the schedule supplied a null list. An empty list falls
        // through to the else branch.
        if (remindList!!.size > 0) {
            if (remindList!!.size >= 1) {
                when (remindList!![0].type) {
                    1 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "提醒"
                        findViewById<TextView>(R.id.schedule_details_remind_time).text = "不提醒"
                    }
                    2 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "正点提醒"
                        // An on-time reminder shows the begin time with no calendar shift, with
                        // the minute padded like the other cases.
                        findViewById<TextView>(R.id.schedule_details_remind_time).text =
                            StringBuilder()
                                .append(mBeginYear)
                                .append('-')
                                .append(mBeginMonth)
                                .append('-')
                                .append(mBeginDay)
                                .append("  ")
                                .append(mBeginHour)
                                .append(':')
                                .append(decimalFormat.format(mBeginMinute))
                                .toString()
                    }
                    3 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "5分钟前提醒"
                        // DateUtils.addTime takes a date string built from the begin fields and a
                        // signed offset; five minutes is passed as -5 * 60. Example: a begin of
                        // 9:03 should come back as 8:58, so the label reads 8:58.
                        val time = DateUtils.addTime(
                            "$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",
                            -5 * 60
                        )
                        calendar.setTime(time)
                        // Calendar.MONTH counts from zero, which is why every shifted case adds 1
                        // before display.
                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()
                    }
                    4 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "10分钟前提醒"
                        val time = DateUtils.addTime(
                            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                            -10 * 60
                        )
                        calendar.time = time

                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()

                    }
                    5 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "30分钟前提醒"

                        val time = DateUtils.addTime(
                            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                            -30 * 60
                        )

                        calendar.time = time

                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()
                    }
                    6 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "1小时前提醒"

                        val time = DateUtils.addTime(
                            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                            -60 * 60
                        )

                        calendar.time = time
                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()
                    }
                    7 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "1天前提醒"

                        val time = DateUtils.addTime(
                            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                            -60 * 60 * 24
                        )

                        // The shifted Date is read back field by field, so the shown year, month
                        // and day belong to the earlier time, not to the begin date.
                        calendar.time = time
                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()
                    }
                    8 -> {
                        findViewById<TextView>(R.id.schedule_details_remind_tip).text = "3天前提醒"

                        val time = DateUtils.addTime(
                            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                            -60 * 60 * 24 * 3
                        )

                        calendar.time = time
                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()
                    }
                    9 -> {
                        // reminder offset in minutes
                        var tipTime = 0;
                        // customType gives the unit of data: 1 is minutes, 2 is hours (times 60),
                        // 3 is days (times 1440). Any other value leaves tipTime at 0 and the tip
                        // label untouched, so the time shown equals the begin time. Example:
                        // customType 2 with data 2 gives tipTime 120.
                        when (remindList!![0].customType) {
                            1 -> {
                                findViewById<TextView>(R.id.schedule_details_remind_tip).text =
                                    StringBuilder()
                                        .append(remindList!![0].data)
                                        .append("分钟前提醒")
                                        .toString()
                                tipTime = remindList!![0].data
                            }
                            2 -> {
                                findViewById<TextView>(R.id.schedule_details_remind_tip).text =
                                    StringBuilder()
                                        .append(remindList!![0].data)
                                        .append("小时前提醒")
                                        .toString()
                                tipTime = remindList!![0].data * 60
                            }
                            3 -> {
                                findViewById<TextView>(R.id.schedule_details_remind_tip).text =
                                    StringBuilder()
                                        .append(remindList!![0].data)
                                        .append("天前提醒")
                                        .toString()
                                tipTime = remindList!![0].data * 60 * 24
                            }
                        }

                        // Minutes are multiplied by 60 to match the fixed cases, where five
                        // minutes is -5 * 60. So tipTime 120 becomes -7200, twice the one-hour
                        // case's offset.
                        val time = DateUtils.addTime(
                            "${mBeginYear}-${mBeginMonth}-${mBeginDay} ${mBeginHour}:${mBeginMinute}",
                            -60 * tipTime
                        )

                        calendar.time = time
                        findViewById<TextView>(R.id.schedule_details_remind_time).text = StringBuilder()
                            .append(calendar.get(Calendar.YEAR))
                            .append('-')
                            .append(calendar.get(Calendar.MONTH) + 1)
                            .append('-')
                            .append(calendar.get(Calendar.DAY_OF_MONTH))
                            .append("  ")
                            .append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(':')
                            .append(decimalFormat.format(calendar.get(Calendar.MINUTE)))
                            .toString()
                    }
                    else -> {}
                }
            }
        } else {
            findViewById<TextView>(R.id.schedule_details_remind_tip).text = "提醒"
            findViewById<TextView>(R.id.schedule_details_remind_time).text = "不提醒"
        }
    }

    /**
     * Built with the switch's current selected state. On sure, the flag becomes the negation of
     * the value the dialog returns; on cancel, it becomes that value. Either way, the view, the
     * schedule object and the stored schedule are updated together.
     */
    private fun initScheduleRepeatDialog(state: Boolean) {
        scheduleRepeatDialog = ScheduleRepeatDialog(this@ScheduleDetailsActivity, state)
        scheduleRepeatDialog?.setOnSelectButtonListener(object :
            ScheduleRepeatDialog.OnSelectButtonListener {
            override fun sure(isRepeat: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !isRepeat
                schedule.iSign = !isRepeat
                ScheduleUtils.updateSchedule(schedule)
            }

            override fun cancel(isRepeat: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = isRepeat
                schedule.iSign = isRepeat
                ScheduleUtils.updateSchedule(schedule)
            }
        })
        scheduleRepeatDialog?.show()
    }
}
