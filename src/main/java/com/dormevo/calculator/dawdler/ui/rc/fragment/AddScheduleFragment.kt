/*
 * Lets the user create or edit one schedule entry and saves it through ScheduleUtils.
 * initScheduleData hands in the Schedule, and initData either seeds the fields with the current
 * time and an on-time reminder or loads them from the stored entry via dealData. Time dialogs,
 * four setting activities and EventBus category events change the fields. Each begin time picked
 * in the dialog redraws the reminder and repeat labels through initScheduleRemind and
 * initRepeatState. addSchedule runs a storage permission request that leads to toAddSchedule,
 * which copies all fields into the Schedule, inserts it, posts an event and finishes the activity.
 */
package com.dormevo.calculator.dawdler.ui.rc.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseFragment
import com.dormevo.calculator.dawdler.ui.rc.CategorySettingBean
import com.dormevo.calculator.dawdler.ui.rc.Config
import com.dormevo.calculator.dawdler.ui.rc.RemindSettingBean
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import com.dormevo.calculator.dawdler.ui.rc.ZSLunarUtil
import com.dormevo.calculator.dawdler.ui.rc.activity.CategorySettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.RemarksSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.ReminderSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.activity.RepeatSettingActivity
import com.dormevo.calculator.dawdler.ui.rc.adapter.AddScheduleListAdapter
import com.dormevo.calculator.dawdler.ui.rc.dialog.BeginEndSettingDateDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.TTCancelReminderDialog
import com.dormevo.calculator.dawdler.util.DateUtils
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_add_schedule.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * The fragment's own fields hold the edit state while the screen is open; the Schedule object is
 * written to only in toAddSchedule.
 */
class AddScheduleFragment : BaseFragment() {

    /**
     * Must be set through initScheduleData before initData runs, because initData reads
     * schedule.id; an id of 0 marks a new entry.
     */
    lateinit var schedule: Schedule
    /**
     * Rebuilt on each click of either time label, so it always opens with the current begin and
     * end fields.
     */
    private var beginEndSettingDateDialog: BeginEndSettingDateDialog? = null

    /**
     * Weekday bitmask set by initRepeatState, 127 when all seven bits are set; toAddSchedule turns
     * any value of zero or less into -1 or -2 before saving.
     */
    private var selectDays: Int = 0
    /**
     * Id written to the schedule on save: a fresh id for a new entry, the existing one when
     * editing.
     */
    private var selectId: Int = 0
    /**
     * Begin and end parts of the date and time. An end with all five fields at zero means no end
     * time.
     */
    private var mBeginYear = 0
    private var mBeginMonth = 0
    private var mBeginDay = 0
    private var mBeginHour = 0
    private var mBeginMinute = 0
    private var mEndYear = 0
    private var mEndMonth = 0
    private var mEnDay = 0
    private var mEndHour = 0
    private var mEndMinute = 0

    /**
     * Repeat mode from 0 to 6 as handled in initRepeatState; 0 means no repeat.
     */
    private var repeatState = 0

    private var addScheduleListAdapter: AddScheduleListAdapter? = null

    /**
     * Reminders; their count picks the layout in initScheduleRemind: none, one described inline,
     * or several shown in the list.
     */
    private var remindList: MutableList<RemindSettingBean> = mutableListOf()

    /**
     * Stays -1 until a category is chosen or loaded from the schedule.
     */
    private var categoryId = -1
    private var categoryString = ""
    private var remarkString = ""

    /**
     * Pads minutes to two digits, so 5 shows as 05; hours are not padded, giving labels such as
     * 9:05.
     */
    private var decimalFormat: DecimalFormat = DecimalFormat("00")

    /**
     * Shared scratch calendar. initData reads the current time from it, and initScheduleRemind
     * later overwrites its time with each computed reminder, so it holds the current time only
     * until the first reminder refresh.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun setLayoutResId(): Int {
        return R.layout.fragment_add_schedule
    }

    override fun initData() {
        // A new entry starts at the current time with an on-time reminder; an existing one is
        // copied into the fields by dealData.
        if (schedule.id == 0) {
            // The first schedule gets id 1. Later ones take Config.scheduleId + 1, and
            // Config.scheduleId is updated to a new schedule's id in toAddSchedule.
            selectId = if (ScheduleUtils.getScheduleList().size == 0) {
                1
            } else {
                Config.scheduleId + 1
            }
            mBeginYear = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is 0-based, so adding one gives the 1 to 12 month used in every label
            // and in the saved schedule.
            mBeginMonth = calendar.get(Calendar.MONTH) + 1
            mBeginDay = calendar.get(Calendar.DAY_OF_MONTH)
            mBeginHour = calendar.get(Calendar.HOUR_OF_DAY)
            mBeginMinute = calendar.get(Calendar.MINUTE)
            // The end fields keep their zero defaults here, so the end label stays empty.
            add_schedule_begin_time_date.text = StringBuilder().append(mBeginYear).append('-').append(mBeginMonth)
                .append('-').append(mBeginDay).append("  ").append(mBeginHour).append(':').append(
                    decimalFormat.format(mBeginMinute)
                ).toString()
            //默认是正点提醒
            remindList.add(RemindSettingBean(2, 0))
            // Runs after the default reminder is added, so the label shows the on-time reminder at
            // the begin time.
            initScheduleRemind()
        } else {
            selectId = schedule.id
            // dealData also restores reminders, repeat mode, category and remarks from the
            // schedule and refreshes their labels.
            add_schedule_edit.setText(schedule.content)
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
        }
    }


    //初始化数据
    fun initScheduleData(schedule: Schedule) {
        // Must be called before initData, which reads the lateinit schedule.
        this.schedule = schedule
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Paired with the unregister in onDestroy; onEvent receives category changes only while
        // registered.
        EventBus.getDefault().register(this)

        add_schedule_edit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Removes every space as it is typed: "a b" becomes "ab". setText fires this listener
            // again, but the new text has no spaces, so it stops there. The cursor goes to start,
            // the index where the edit began.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().contains(" ")) {
                    val split = s.toString().split(" ")
                    val stringBuffer = StringBuffer()
                    for (string in split) {
                        stringBuffer.append(string)
                    }
                    add_schedule_edit?.setText(stringBuffer.toString())
                    add_schedule_edit?.setSelection(start)
                }
            }
        })

        // Keeps the parent from taking over the gesture while the finger is on the field. A move
        // drops focusability, so dragging does not focus the field; lifting the finger restores it
        // and lets the parent intercept again. Returning false leaves the event to the field's own
        // handling.
        add_schedule_edit?.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    add_schedule_edit?.isFocusable = true
                    add_schedule_edit?.isFocusableInTouchMode = true
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_MOVE -> {
                    add_schedule_edit?.isFocusable = false
                }
            }
            false
        }


        //开始时间
        RxUtils.doubleClick(add_schedule_begin_time_date, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Type 1 opens the dialog for the begin time; the end fields are passed along too.
                beginEndSettingDateDialog = BeginEndSettingDateDialog(
                    requireContext(),
                    1,
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay,
                    mBeginHour,
                    mBeginMinute,
                    mEndYear,
                    mEndMonth,
                    mEnDay,
                    mEndHour,
                    mEndMinute
                )
                beginEndSettingDateDialog?.setOnSelectButtonListener(object :
                    BeginEndSettingDateDialog.OnSelectButtonListener {
                    @SuppressLint("SetTextI18n")
                    override fun sure(
                        type: Boolean,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        cleanEndTime: Boolean
                    ) {
                        mBeginYear = year
                        mBeginMonth = month
                        mBeginDay = day
                        mBeginHour = hour
                        mBeginMinute = minute
                        add_schedule_begin_time_date.text =
                            StringBuilder().append(mBeginYear).append('-')
                                .append(mBeginMonth).append('-').append(mBeginDay)
                                .append("  ").append(mBeginHour).append(':').append(
                                    decimalFormat.format(mBeginMinute)
                                ).toString()
                        // The dialog's flag clears the end time back to the all-zero state and
                        // empties its label.
                        if (cleanEndTime) {
                            mEndYear = 0
                            mEndMonth = 0
                            mEnDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            add_schedule_end_time_date.text = ""
                        }
                        // Reminder times and the weekday or date in the repeat label come from the
                        // begin date, so both refresh after it changes.
                        initScheduleRemind()
                        initRepeatState(repeatState)
                    }
                })
                if (beginEndSettingDateDialog != null) {
                    beginEndSettingDateDialog?.show()
                }
            }

        })

        //结束时间
        RxUtils.doubleClick(add_schedule_end_time_date, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Type 2 opens the dialog for the end time.
                beginEndSettingDateDialog = BeginEndSettingDateDialog(
                    requireContext(),
                    2,
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay,
                    mBeginHour,
                    mBeginMinute,
                    mEndYear,
                    mEndMonth,
                    mEnDay,
                    mEndHour,
                    mEndMinute
                )
                beginEndSettingDateDialog?.setOnSelectButtonListener(object :
                    BeginEndSettingDateDialog.OnSelectButtonListener {
                    override fun sure(
                        type: Boolean,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        cleanEndTime: Boolean
                    ) {
                        // type true sets the end time; false clears it to zeros with an empty
                        // label. Reminders and repeat are not refreshed here, since they read only
                        // the begin fields.
                        if (type) {
                            mEndYear = year
                            mEndMonth = month
                            mEnDay = day
                            mEndHour = hour
                            mEndMinute = minute
                            add_schedule_end_time_date.text =
                                StringBuilder().append(mEndYear).append('-')
                                    .append(mEndMonth).append('-').append(mEnDay)
                                    .append("  ").append(mEndHour).append(':').append(
                                        decimalFormat.format(mEndMinute)
                                    ).toString()
                        } else {
                            mEndYear = 0
                            mEndMonth = 0
                            mEnDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            add_schedule_end_time_date.text = ""
                        }
                    }
                })
                if (beginEndSettingDateDialog != null) {
                    beginEndSettingDateDialog?.show()
                }
            }
        })

        RxUtils.doubleClick(add_schedule_remind, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The request code decides which branch of onActivityResult takes the reply; the
                // current reminders are passed in.
                ReminderSettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_REMINDER_SETTING,
                    remindList
                )
            }

        })

        RxUtils.doubleClick(add_schedule_repeat, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The begin date goes along with the current repeat mode.
                RepeatSettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_REPEAT_SETTING,
                    repeatState,
                    mBeginYear,
                    mBeginMonth,
                    mBeginDay
                )
            }

        })

        RxUtils.doubleClick(add_schedule_type, object : RxUtils.OnEvent {
            override fun onEventClick() {
                CategorySettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_CATEGORY_SETTING,
                    categoryId,
                    categoryString
                )
            }

        })

        RxUtils.doubleClick(add_schedule_remarks, object : RxUtils.OnEvent {
            override fun onEventClick() {
                RemarksSettingActivity.actionStart(
                    requireActivity(),
                    REQUEST_CODE_REMARKS_SETTING,
                    remarkString
                )
            }
        })
        // The list shows reminders only when there are two or more; initScheduleRemind fills it.
        rcv_add_schedule.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        addScheduleListAdapter = AddScheduleListAdapter()
        rcv_add_schedule.adapter = addScheduleListAdapter
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Saving goes ahead when the permission result is granted, and also when the user cancels
        // the explanation dialog; only choosing to open settings leaves the entry unsaved.
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                if (permission.granted) {
                    toAddSchedule()
                } else {
                    val tTCancelReminderDialog = TTCancelReminderDialog(
                        requireActivity(),
                        "为确保日程正常提醒，需要您授权相应的储存权限！"
                    )
                    tTCancelReminderDialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                        override fun open() {
                            // Opens this app's page in the system settings, addressed by a package
                            // URI.
                            val intent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri =
                                Uri.fromParts("package", requireActivity().packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }

                        override fun cancel() {
                            toAddSchedule()
                        }
                    })
                    tTCancelReminderDialog.show()
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replies with any other result code are ignored, and the fields keep their values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REMINDER_SETTING) {
                // Replaces the whole list with the returned one, then redraws the reminder area.
                remindList = data?.getSerializableExtra("remindSettingList") as ArrayList<RemindSettingBean>
                initScheduleRemind()
            } else if (requestCode == REQUEST_CODE_REPEAT_SETTING) {
                // A missing extra gives 0, no repeat; initRepeatState recomputes selectDays as
                // well as the label.
                repeatState = data?.getIntExtra("repeatSettingState", 0)!!
                initRepeatState(repeatState)
            } else if (requestCode == REQUEST_CODE_CATEGORY_SETTING) {
                categoryId = data?.getIntExtra("categoryId", 0)!!
                categoryString = data.getStringExtra("categoryString")!!
                add_schedule_type.text = categoryString
            } else if (requestCode == REQUEST_CODE_REMARKS_SETTING) {
                remarkString = data?.getStringExtra("remarkString")!!
                add_schedule_remarks.text = remarkString
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread for each posted CategorySettingBean. Only a change to the category
     * this entry uses refreshes the label, which is read anew from ScheduleUtils by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: CategorySettingBean) {
        if (category.id == categoryId) {
            val categoryWithId = ScheduleUtils.getCategoryWithId(category.id)
            add_schedule_type.text = categoryWithId?.data
        }
    }

    /**
     * Entry point for saving; every save passes through the permission request first.
     */
    fun addSchedule() {
        checkAndRequestPermission()
    }

    private fun toAddSchedule() {
        // Leading and trailing spaces are trimmed; empty content stops the save with a toast and
        // leaves the screen open.
        val s = add_schedule_edit.text.toString().trim()
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showShort("内容不能为空")
            return
        }
        // A non-repeating entry, and also a monthly, yearly or lunar one, which leave selectDays
        // at 0, gets -1 when its begin time of day is later than Config.currentDayMinutes and -2
        // otherwise. Example: a begin time of 9:30 is 570 minutes; with currentDayMinutes 600 the
        // entry gets -2.
        if (selectDays <= 0) {
            selectDays =
                if (mBeginHour * 60 + mBeginMinute > Config.currentDayMinutes) {
                    -1
                } else {
                    -2
                }
        }
        // Must run before the next line overwrites schedule.id, because the check detects a new
        // entry by id 0. Recording the id here is what makes initData hand out the next one.
        if (schedule.id == 0) Config.scheduleId = selectId
        // Year, month and day joined by the three escaped characters.
        schedule.date = "$mBeginYear\u5e74$mBeginMonth\u6708$mBeginDay\u65e5"
        schedule.id = selectId
        // Minutes since midnight: 14:05 gives 845.
        schedule.timeInMinutes = mBeginHour * 60 + mBeginMinute
        schedule.days = selectDays
        schedule.content = s
        schedule.beginYear = mBeginYear
        schedule.beginMonth = mBeginMonth
        schedule.beginDay = mBeginDay
        schedule.beginHour = mBeginHour
        schedule.beginMinute = mBeginMinute
        schedule.endYear = mEndYear
        schedule.endMonth = mEndMonth
        schedule.enDay = mEnDay
        schedule.endHour = mEndHour
        schedule.endMinute = mEndMinute
        schedule.remindList = remindList
        schedule.repeatSetting = repeatState
        schedule.categoryId = categoryId
        schedule.categoryString = categoryString
        schedule.remarksString = remarkString
        ScheduleUtils.insertSchedule(schedule)
        // The string event is posted only after the insert, and then the hosting activity closes.
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

    /**
     * Copies a stored schedule into the fields and labels. The begin fields are set first because
     * initScheduleRemind and initRepeatState, called at the end, read them.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        beginYear: Int,
        beginMonth: Int,
        beginDay: Int,
        beginHour: Int,
        beginMinute: Int,
        endYear: Int,
        endMonth: Int,
        endDay: Int,
        endHour: Int,
        endMinute: Int
    ) {
        mBeginYear = beginYear
        mBeginMonth = beginMonth
        mBeginDay = beginDay
        mBeginHour = beginHour
        mBeginMinute = beginMinute
        mEndYear = endYear
        mEndMonth = endMonth
        mEnDay = endDay
        mEndHour = endHour
        mEndMinute = endMinute
        add_schedule_begin_time_date.text =
            StringBuilder().append(mBeginYear).append('-')
                .append(mBeginMonth).append('-').append(mBeginDay).append("  ")
                .append(mBeginHour).append(':').append(
                    decimalFormat.format(mBeginMinute)
                ).toString()
        // The end label is filled only when an end date is set. The cleared state stores zeros in
        // every field.
        if (mEndYear > 0 && mEndMonth > 0 && mEnDay > 0) {
            add_schedule_end_time_date.text =
                StringBuilder().append(mEndYear).append('-')
                    .append(mEndMonth).append('-').append(mEnDay).append("  ")
                    .append(mEndHour).append(':').append(
                        decimalFormat.format(mEndMinute)
                    ).toString()
        }
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryId = schedule.categoryId
        categoryString = schedule.categoryString
        remarkString = schedule.remarksString

        // An empty category name shows the placeholder label instead.
        if (TextUtils.isEmpty(categoryString)) {
            add_schedule_type.text = "未分类"
        } else {
            add_schedule_type.text = categoryString
        }
        add_schedule_remarks.text = remarkString

        initScheduleRemind()
        initRepeatState(repeatState)
    }


    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind() {
        // Three layouts: no reminders, one reminder shown as a title plus a time, or several shown
        // as a count plus the list.
        if (remindList.size <= 0) {
            rcv_add_schedule.visibility = View.GONE
            add_schedule_remind_view1.setBackgroundColor(
                requireActivity().resources.getColor(
                    R.color.color_splid_line,
                    null
                )
            )
            add_schedule_remind_title.text = "提醒"
            add_schedule_remind.text = "不提醒"
        } else if (remindList.size == 1) {
            rcv_add_schedule.visibility = View.GONE
            add_schedule_remind_view1.setBackgroundColor(
                requireActivity().resources.getColor(
                    R.color.color_splid_line,
                    null
                )
            )
            // Type codes: 1 means none, 2 means at the begin time, 3 to 8 are fixed lead times,
            // and 9 is a custom amount.
            when (remindList[0].type) {
                1 -> {
                    //不提醒
                    rcv_add_schedule.visibility = View.GONE
                    add_schedule_remind_view1.setBackgroundColor(
                        requireActivity().resources.getColor(
                            R.color.color_splid_line,
                            null
                        )
                    )
                    add_schedule_remind_title.text = "提醒"
                    add_schedule_remind.text = "不提醒"
                }
                2 -> {
                    //正点提醒
                    add_schedule_remind_title.text = "正点提醒"
                    add_schedule_remind.text =
                        StringBuilder().append(mBeginYear).append('-')
                            .append(mBeginMonth).append('-').append(mBeginDay).append("  ")
                            .append(mBeginHour).append(':')
                            .append(decimalFormat.format(mBeginMinute)).toString()
                }
                3 -> {
                    //5分钟前
                    add_schedule_remind_title.text = "5分钟前提醒"
                    // addTime takes the offset in seconds, as the factors show: -5 * 60 is -300. A
                    // begin time of 0:03 gives 23:58 on the previous day, because the date rolls
                    // back too. The result is read back with MONTH + 1.
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -5 * 60)
                    add_schedule_remind.text = StringBuilder()
                        .append(calendar[Calendar.YEAR]).append('-')
                        .append(calendar[Calendar.MONTH] + 1).append('-')
                        .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                        .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                        .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
                4 -> {
                    //10分钟前
                    add_schedule_remind_title.text = "10分钟前提醒"
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -10 * 60)
                    add_schedule_remind.text =
                        StringBuilder().append(calendar[Calendar.YEAR])
                            .append('-')
                            .append(calendar[Calendar.MONTH] + 1).append('-')
                            .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                            .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                            .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
                5 -> {
                    //30分钟前
                    add_schedule_remind_title.text = "30分钟前提醒"
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -30 * 60)
                    add_schedule_remind.text = StringBuilder()
                        .append(calendar[Calendar.YEAR]).append('-')
                        .append(calendar[Calendar.MONTH] + 1).append('-')
                        .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                        .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                        .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
                6 -> {
                    //1小时前
                    add_schedule_remind_title.text = "1小时前提醒"
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -60 * 60)
                    add_schedule_remind.text = StringBuilder()
                        .append(calendar[Calendar.YEAR]).append('-')
                        .append(calendar[Calendar.MONTH] + 1).append('-')
                        .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                        .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                        .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
                7 -> {
                    //一天前
                    add_schedule_remind_title.text = "1天前提醒"
                    // One day is -86400 seconds.
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -60 * 60 * 24)
                    add_schedule_remind.text = StringBuilder()
                        .append(calendar[Calendar.YEAR]).append('-')
                        .append(calendar[Calendar.MONTH] + 1).append('-')
                        .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                        .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                        .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
                8 -> {
                    //3天前
                    add_schedule_remind_title.text = "3天前提醒"
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -60 * 60 * 24 * 3)
                    add_schedule_remind.text = StringBuilder()
                        .append(calendar[Calendar.YEAR]).append('-')
                        .append(calendar[Calendar.MONTH] + 1).append('-')
                        .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                        .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                        .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
                // count is the lead time in minutes. customType 1 reads data as minutes, 2 as
                // hours and 3 as days, so data 2 with customType 2 gives 120 minutes and an offset
                // of -7200 seconds. Any other customType leaves count at 0, so the shown time is
                // the begin time and the title keeps its previous text.
                9 -> {
                    var count = 0
                    when (remindList[0].customType) {
                        1 -> {
                            add_schedule_remind_title.apply {
                                text =
                                    StringBuilder()
                                        .append(remindList[0].data)
                                        .append("分钟前提醒").toString()
                            }
                            count = remindList[0].data
                        }
                        2 -> {
                            add_schedule_remind_title.apply {
                                text =
                                    StringBuilder()
                                        .append(remindList[0].data)
                                        .append("小时前提醒").toString()
                            }
                            count = remindList[0].data * 60
                        }
                        3 -> {
                            add_schedule_remind_title.apply {
                                text =
                                    StringBuilder()
                                        .append(remindList[0].data)
                                        .append("天前提醒").toString()
                            }
                            count = remindList[0].data * 24 * 60
                        }
                    }
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -(60 * (count)))
                    add_schedule_remind.text =
                        StringBuilder().append(calendar[Calendar.YEAR])
                            .append('-')
                            .append(calendar[Calendar.MONTH] + 1).append('-')
                            .append(calendar[Calendar.DAY_OF_MONTH]).append("  ")
                            .append(calendar[Calendar.HOUR_OF_DAY]).append(':')
                            .append(decimalFormat.format(calendar[Calendar.MINUTE])).toString()
                }
            }
        } else {
            //多次提醒
            rcv_add_schedule.visibility = View.VISIBLE
            // The marker colour turns blue only while the list is shown; the other two layouts set
            // it back to the line colour.
            add_schedule_remind_view1.setBackgroundColor(
                requireActivity().resources.getColor(
                    R.color.color_btn_blue,
                    null
                )
            )
            add_schedule_remind_title.text = "提醒次数"
            add_schedule_remind.text = StringBuilder()
                .append(remindList.size).append('次').toString()

            // The adapter receives the begin time and the list. The ?. calls skip both while
            // addScheduleListAdapter, created in initView, is still null.
            addScheduleListAdapter?.setBeginDate(
                mBeginYear,
                mBeginMonth,
                mBeginDay,
                mBeginHour,
                mBeginMinute
            )
            addScheduleListAdapter?.setList(remindList)
        }
    }

    /**
     * Sets the repeat label and selectDays for a mode from 0 to 6. Called from onActivityResult,
     * dealData and after a begin-time pick, since the weekly bit and the monthly, yearly and lunar
     * labels come from the begin date.
     */
    @SuppressLint("SetTextI18n")
    fun initRepeatState(repeatState: Int) {
        // Only the daily and weekly repeats have a weekday mask; the others leave none.
        selectDays = 0
        when (repeatState) {
            0 -> {
                //不再重复
                selectDays = 0
                add_schedule_repeat.text = "不重复"
            }
            1 -> {
                //每天
                selectDays = 127
                add_schedule_repeat.text = "每天"
            }
            2 -> {
                //每周
                val week = DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)
                selectDays = if (week != null) {
                    when (week) {
                        "周一" -> {
                            1
                        }
                        "周二" -> {
                            2
                        }
                        "周三" -> {
                            4
                        }
                        "周四" -> {
                            8
                        }
                        "周五" -> {
                            16
                        }
                        "周六" -> {
                            32
                        }
                        "周日" -> {
                            64
                        }
                        else -> {
                            0
                        }
                    }
                } else {
                    0
                }
                add_schedule_repeat.text = "每$week"
            }
            3 -> {
                //每月
                add_schedule_repeat.text =
                    StringBuilder().append("每月").append(mBeginDay).append('日').toString()
            }
            4 -> {
                //每年
                add_schedule_repeat.text =
                    StringBuilder().append("每年").append(mBeginMonth).append('月').append(mBeginDay).append('日').toString()
            }
            5 -> {
                //农历每月
                val lunar = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                add_schedule_repeat.text =
                    StringBuilder().append("农历每月").append(lunar[1]).append('号').toString()
            }
            6 -> {
                //农历每年
                val lunar =
                    ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                add_schedule_repeat.text =
                    StringBuilder().append("农历每年").append(lunar[0]).append(lunar[1]).append('号').toString()
            }
        }
    }

    /**
     * Request codes passed to the setting activities and matched again in onActivityResult.
     */
    companion object {
        /**
         * 提醒设置页面的界面监听返回标致
         */
        const val REQUEST_CODE_REMINDER_SETTING = 10001

        /**
         * 重复设置页面的界面监听返回标致
         */
        const val REQUEST_CODE_REPEAT_SETTING = 10002

        /**
         * 分类设置页面的界面监听返回标致
         */
        const val REQUEST_CODE_CATEGORY_SETTING = 10003

        /**
         * 备注设置页面的界面监听返回标致
         */
        const val REQUEST_CODE_REMARKS_SETTING = 10004
    }
}
