/*
 * Lets the user create or edit a commemoration day: a name, a date shown in both solar and lunar
 * form, and a set of reminder offsets in days picked by four checkboxes. A caller hands in the
 * entry through initCommemorationDayData. initData then fills the form from it. dealData keeps the
 * chosen date in mYear, mMonth, mDay and mIsLunar and refreshes the anniversary and elapsed-day
 * labels, both on load and after each pick in the date dialog. Saving starts at
 * addCommemorationDay, which asks for storage permissions, writes the form back into the same
 * object, stores it, may schedule a clock for it and closes the activity.
 */
package com.dormevo.calculator.dawdler.ui.rc.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseFragment
import com.dormevo.calculator.dawdler.ui.rc.CommemorationDay
import com.dormevo.calculator.dawdler.ui.rc.CommemorationDayUtils
import com.dormevo.calculator.dawdler.ui.rc.Config
import com.dormevo.calculator.dawdler.ui.rc.ZSCalendarUtil
import com.dormevo.calculator.dawdler.ui.rc.ZSLunarUtil
import com.dormevo.calculator.dawdler.ui.rc.dialog.CommemorationDayDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.TTCancelReminderDialog
import com.dormevo.calculator.dawdler.util.DateUtils
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddCommemorationDayFragment : BaseFragment() {
    /**
     * Shared with the caller and edited in place on save. initData reads it, so
     * initCommemorationDayData must run first or the lateinit access throws.
     */
    lateinit var commemorationDay: CommemorationDay
    /**
     * Id written to the entry on save: the existing id for an edit, or a newly derived one for a
     * new entry.
     */
    var selectId = 0
    var mIsLunar = false
    /**
     * mYear, mMonth and mDay hold the solar date with a 1-based month even when mIsLunar is set.
     * The flag only picks which form is shown as the main date text.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    var commemorationDayDialog: CommemorationDayDialog? = null
    /**
     * Today's date as year, 1-based month and day, read once when the fragment is built. Every
     * comparison and day count in dealData is made against it.
     */
    var cDate: IntArray = ZSCalendarUtil.getCurrentDate()
    val calendar = Calendar.getInstance()
    /**
     * Parses time-only strings, so now and the two window bounds fall on the same base day and
     * compare by time of day alone.
     */
    val sdf = SimpleDateFormat("HH:mm:ss")
    var now = ""
    /**
     * Bounds of the late-evening window in which saving also schedules a reminder clock.
     */
    val strStartTime = "23:55:00"
    val strEndTime = "23:59:59"

    override fun setLayoutResId(): Int {
        return R.layout.fragment_add_commemoration_day
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        now = sdf.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY
        requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Strips every space from the text. setText calls this watcher again, but the new text
            // has no spaces, so the second pass stops. The cursor is then put back at start, where
            // the edit began.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 判断输入字符串中是否包含了空格
                if (s.toString().contains(" ")) {
                    val split = s?.toString()?.split(" ")
                    val sb = StringBuffer()
                    for (s1 in split!!) {
                        sb.append(s1)
                    }
                    // 将结果重新赋值给editText
                    requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setText(sb.toString())
                    // 将光标移到输入开始的位置
                    requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length out of 30.
                requireView().findViewById<TextView>(R.id.add_commemoration_day_nickname_quantity).text =
                    "${s.toString().length}/30"
            }

        })

        // Tapping the date text opens the date dialog through RxUtils.doubleClick.
        RxUtils.doubleClick(requireView().findViewById(R.id.add_commemoration_day_choose_date), object : RxUtils.OnEvent {
            override fun onEventClick() {
                initCommemorationDayDialog()
            }
        })

    }

    override fun initData() {
        // An id of 0 marks a new entry. It takes 1 if the list is empty, otherwise the id of the
        // day added last (Config.commemorationDayId) plus one.
        if (commemorationDay.id == 0) {
            // 第一个
            selectId = if (CommemorationDayUtils.getCommemorationDayList().size == 0)
                1
            else
                Config.commemorationDayId + 1

            // A new entry starts on today's solar date.
            dealData(
                false,
                cDate[0],
                cDate[1],
                cDate[2]
            )
        } else {
            // 更新
            selectId = commemorationDay.id
            requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)
                .setText(commemorationDay.nickName)
            dealData(
                commemorationDay.isLunar,
                commemorationDay.mYear,
                commemorationDay.mMonth,
                commemorationDay.mDay
            )

            // Each stored offset ticks its checkbox: 0, 1, 3 and 7 map to check1 through check4.
            // Any other value is ignored.
            for (all in commemorationDay.days) {
                if (all == 0) {
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1)
                        .isChecked = true
                }
                if (all == 1) {
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2)
                        .isChecked = true
                }
                if (all == 3) {
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3)
                        .isChecked = true
                }
                if (all == 7) {
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4)
                        .isChecked = true
                }
            }
        }
    }

    fun initCommemorationDayData(commemorationDay: CommemorationDay) {
        this.commemorationDay = commemorationDay
    }

    @SuppressLint("SetTextI18n")
    private fun dealData(isLunar: Boolean, year: Int, month: Int, day: Int) {
        mIsLunar = isLunar
        mYear = year
        mMonth = month
        mDay = day
        // The first two elements of the converted date are shown after the year in place of month
        // and day. The stored date stays solar.
        val lunar = ZSLunarUtil.solarToLunar(mYear, mMonth, mDay)
        if (isLunar) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text =
                "${mYear}年${lunar[0]}${lunar[1]}"

            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text =
                "公历：${mYear}年${mMonth}月${mDay}日"
        } else {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text =
                "${mYear}年${mMonth}月${mDay}日"

            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text =
                "农历：${mYear}年${lunar[0]}${lunar[1]}"
        }

        // Date(year - 1900, month - 1, day) is the java.util.Date constructor, which counts years
        // from 1900 and months from 0, so the 1-based stored month is shifted down by one.
        if (cDate[0] == mYear && cDate[1] == mMonth && cDate[2] == mDay) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text =
                "今天纪念日"
        } else {
            // The day difference divided by 365, plus one, gives the coming anniversary number,
            // and 365 minus its remainder gives the days left, using a fixed 365-day year. For
            // example, a difference of 375 gives the 2nd anniversary in 355 days.
            val s: Int =
                DateUtils.differentDays(
                    Date(mYear - 1900, mMonth - 1, mDay),
                    Date(cDate[0] - 1900, cDate[1] - 1, cDate[2])
                ) / 365 + 1

            val s2: Int =
                DateUtils.differentDays(
                    Date(mYear - 1900, mMonth - 1, mDay),
                    Date(cDate[0] - 1900, cDate[1] - 1, cDate[2])
                ) % 365

            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text =
                "距离" + s + "周年还有" + (365 - s2) + "天"
        }

        // A difference of 0 reads as the day itself. Otherwise the raw difference is shown as days
        // already passed.
        if (DateUtils.differentDays(
                Date(mYear - 1900, mMonth - 1, mDay),
                Date(cDate[0] - 1900, cDate[1] - 1, cDate[2])
            ) == 0
        ) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text =
                "纪念日当天"
        } else {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text =
                "已经有" + DateUtils.differentDays(
                    Date(mYear - 1900, mMonth - 1, mDay),
                    Date(cDate[0] - 1900, cDate[1] - 1, cDate[2])
                ) + "天"
        }
    }

    /**
     * A fresh dialog is built on each open, seeded with the current selection. Its toDate callback
     * runs dealData, so the fields and labels follow the pick.
     */
    private fun initCommemorationDayDialog() {
        commemorationDayDialog =
            CommemorationDayDialog(requireActivity(), mIsLunar, mYear, mMonth, mDay)
        commemorationDayDialog?.setOnSelectButtonListener(object :
            CommemorationDayDialog.OnSelectButtonListener {
            override fun toDate(isLunar: Boolean, year: Int, month: Int, day: Int) {
                dealData(isLunar, year, month, day)
            }
        })
        commemorationDayDialog?.show()
    }

    /**
     * Entry point for saving. All writing goes through the permission request first.
     */
    fun addCommemorationDay() {
        checkAndRequestPermission()
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { t ->
                if (t.granted){
                    toAddCommemorationDay()
                } else {
                    // Without the permissions, a dialog offers two ways out. Cancel saves anyway.
                    // Open sends the user to this app's system settings page and leaves the entry
                    // unsaved.
                    TTCancelReminderDialog(requireActivity(), "为确保生日正常提醒，需要您授权相应的储存权限！").run {
                        setOpenListen(object : TTCancelReminderDialog.Linsten {
                            override fun cancel() {
                                toAddCommemorationDay()
                            }

                            override fun open() {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                val uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                                intent.data = uri;
                                startActivity(intent);
                            }
                        })
                        show()
                    }
                }
            }
    }

    internal fun toAddCommemorationDay() {
        // 获取输入的昵称
        val nickname = requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).text.toString().trim()
        // 判空
        if (TextUtils.isEmpty(nickname)) {
            // An empty or all-space name stops the save with a toast and leaves the activity open.
            ToastUtils.showShort("请输入纪念日名称")
            return
        }

        // The list is rebuilt from the four checkboxes in order 0, 1, 3, 7, keeping it ascending
        // for checkCommemorationDayState.
        commemorationDay.days.clear()
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked) {
            commemorationDay.days.add(0)
        } else {
            commemorationDay.days.remove(0)
        }

        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked) {
            commemorationDay.days.add(1)
        } else {
            commemorationDay.days.remove(1)
        }

        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked) {
            commemorationDay.days.add(3)
        } else {
            commemorationDay.days.remove(3)
        }

        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked) {
            commemorationDay.days.add(7)
        } else {
            commemorationDay.days.remove(7)
        }

        // This records the id last given to a new day, which initData uses to derive the next one.
        if (commemorationDay.id == 0) Config.commemorationDayId = selectId
        // From here the form values overwrite the shared object, with the date stored as solar
        // fields plus the lunar flag.
        commemorationDay.id = selectId
        commemorationDay.nickName = nickname
        commemorationDay.mYear = mYear
        commemorationDay.mMonth = mMonth
        commemorationDay.mDay = mDay
        commemorationDay.isLunar = mIsLunar
        // The entry is stored before the clock check, and the activity then finishes whether or
        // not a clock was set.
        CommemorationDayUtils.insertCommemorationDay(commemorationDay)
        checkCommemorationDayState(commemorationDay)
        requireActivity().finish()
    }

    /**
     * Schedules at most one reminder clock. This happens only when saving falls in the 23:55:00 to
     * 23:59:59 window as judged by DateUtils.isEffectiveDate, and only when DateUtils.getBirthDay
     * for the date returns less than 9.
     */
    private fun checkCommemorationDayState(commemorationDay: CommemorationDay) {
        // 在特定时间内
        now = sdf.format(Date())
        if (DateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))) {
            val birthDay = DateUtils.getBirthDay(commemorationDay.mYear.toString() + "-" + commemorationDay.mMonth + "-" + commemorationDay.mDay)
            if (birthDay < 9) {
                for (i in (commemorationDay.days.size - 1) downTo 0) {
                    // Offsets are tried from the largest down, and the first with time still left
                    // wins before the loop breaks. Take birthDay 5, Config.currentDayMinutes 1436
                    // and offsets 0, 1, 3, 7. Offset 7 gives 7200 - 10080 - 1436, which is below
                    // 0. Offset 3 gives 7200 - 4320 - 1436 = 1444, so a clock for offset 3 is set.
                    // An empty days list sets nothing.
                    val remainingMinutes = birthDay * 24 * 60 - commemorationDay.days[i] * 24 * 60 - Config.currentDayMinutes
                    if (remainingMinutes > 0) {
                        Config.setupCommemorationDayClock(
                            commemorationDay,
                            commemorationDay.days[i],
                            remainingMinutes * 60 - calendar.get(Calendar.SECOND)
                        )
                        break
                    }
                }
            }
        }
    }
}
