/*
 * Lets the user create or edit one birthday entry, then saves it and may schedule a reminder alarm
 * for it. The host hands the entry in through initBirthdayData before initData reads it. initView
 * wires the date label to a BirthdaySettingDialog, whose callback feeds dealData; dealData is the
 * only writer of the mIsLunar/mIsGoneYear/mYear/mMonth/mDay fields and redraws the date labels
 * from them. addBirthday runs the storage-permission request, and toAddBirthday then copies the
 * name, checkbox offsets and chosen date into the entry. It then inserts the entry through
 * BirthdayUtils, calls checkBirthdayState to decide on an alarm, and finishes the host activity.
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
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseFragment
import com.dormevo.calculator.dawdler.ui.rc.Birthday
import com.dormevo.calculator.dawdler.ui.rc.BirthdayUtils
import com.dormevo.calculator.dawdler.ui.rc.Config
import com.dormevo.calculator.dawdler.ui.rc.ZSCalendarUtil
import com.dormevo.calculator.dawdler.ui.rc.ZSLunarUtil
import com.dormevo.calculator.dawdler.ui.rc.dialog.BirthdaySettingDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.TTCancelReminderDialog
import com.dormevo.calculator.dawdler.util.DateUtils
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.ToastUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class AddBirthdayFragment : BaseFragment() {
    /**
     * Today's date; initData passes indexes 0, 1 and 2 to dealData as year, month and day for a
     * new entry, and the !! there throws if this is null.
     */
    private var cDate: IntArray? = ZSCalendarUtil.getCurrentDate()
    /**
     * Created once with the fragment and not reset by any code here, so the Calendar.SECOND read
     * in checkBirthdayState is the seconds value from creation time, not from the save.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Time-only pattern: parsing yields times on one fixed day, so comparing parsed `now` with the
     * two bounds below compares times of day only.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss")
    private var now = ""
    /**
     * Inclusive-looking bounds of the evening window that checkBirthdayState tests; the exact edge
     * handling belongs to DateUtils.isEffectiveDate.
     */
    private val strStartTime = "23:55:00"
    private val strEndTime = "23:59:59"
    private var birthdaySettingDialog: BirthdaySettingDialog? = null
    /**
     * The five m* fields mirror the date currently shown; they seed the settings dialog, are read
     * by checkBirthdayState and are copied into the entry on save.
     */
    private var mIsLunar: Boolean = false
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mIsGoneYear: Boolean = false
    /**
     * Id written into the entry on save; set once in initData.
     */
    private var selectId = 0
    /**
     * Must be set through initBirthdayData before initData or toAddBirthday run, or the lateinit
     * access throws.
     */
    private lateinit var birthday: Birthday
    override fun setLayoutResId(): Int {
        return R.layout.fragment_add_birthday
    }

    /**
     * On grant the entry is saved at once. On denial a dialog explains the need: cancel still
     * saves without the permission, while open only jumps to this app's system settings page and
     * does not save, so the user has to tap save again afterwards.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // request emits one Permission for both, granted only when each is, so accept runs once.
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Permission?> {
                override fun accept(permission: Permission?) {
                    if (permission!!.granted) {
                        // 用户已经同意该权限
                        toAddBirthday()
                    } else {
                        // 用户拒绝了该权限
                        val dialog = TTCancelReminderDialog(
                            requireActivity(),
                            "为确保生日正常提醒，需要您授权相应的储存权限！"
                        )
                        dialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                            override fun cancel() {
                                toAddBirthday()
                            }

                            override fun open() {
                                // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI
                                // naming this app to open its own details page.
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                                startActivity(intent)
                            }
                        })
                        dialog.show()
                    }
                }
            })
    }

    /**
     * Called only from toAddBirthday, so data.days is already in ascending order 0, 1, 3, 7 (only
     * the ticked ones) and the m* fields equal the saved date.
     */
    private fun checkBirthdayState(data: Birthday) {
        // Scheduling happens only when `now`, taken again at the save, falls in the
        // 23:55:00–23:59:59 window as judged by DateUtils.isEffectiveDate.
        now = sdf.format(Date())
        val inEveningWindow = DateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))
        if (inEveningWindow) {
            // Built without zero padding, e.g. "2024-3-5"; the result is used as a count of days
            // until the birthday, as dealData also treats it.
            val birthDay = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
            // Only birthdays fewer than 9 days away are considered, which leaves room for the
            // largest offset of 7.
            if (birthDay < 9) {
                // Scanning from the largest offset down finds the nearest reminder still ahead and
                // the break keeps it to one alarm. Example with birthDay 3, days [0,1,3,7] and
                // Config.currentDayMinutes 1437: offset 7 gives (3-7)*1440-1437 < 0, offset 3
                // gives 0-1437 < 0, offset 1 gives 2*1440-1437 = 1443 minutes, so the alarm is set
                // 1443*60 minus the stored seconds away.
                for (index in data.days.size - 1 downTo 0) {
                    val intervalTime = (birthDay - data.days[index]) * 1440 - Config.currentDayMinutes
                    Log.e("updateBirthday----0", birthDay.toString() + " - " + (intervalTime * 60 - calendar.get(Calendar.SECOND)))
                    if (intervalTime > 0) {
                        // intervalTime is in minutes; multiplying by 60 converts it to seconds
                        // before the stored seconds value is subtracted.
                        Config.setupBirthdayClock(data, data.days[index], intervalTime * 60 - calendar.get(Calendar.SECOND))
                        break
                    }
                }
            }
        }
    }

    override fun initData() {
        // An id of 0 marks a new birthday, so it gets a fresh id. It gets 1 when nothing is
        // stored, otherwise one past the id of the birthday added last.
        if (birthday.id == 0) {
            if (BirthdayUtils.getBirthdayList().size == 0) {
                selectId = 1
            } else {
                selectId = Config.birthdayId + 1
            }
            // A new entry starts on today's date, solar and with the year shown.
            dealData(false, false, cDate!![0], cDate!![1], cDate!![2])
        } else {
            selectId = birthday.id
            val editView = view!!.findViewById<EditText>(R.id.add_birthday_input_name)
            editView.setText(birthday.nickName)
            dealData(
                birthday.isLunar, birthday.isGoneYear, birthday.mYear, birthday.mMonth, birthday.mDay
            )
            // Ticks the checkbox for each stored offset 0, 1, 3 or 7; any other value in days
            // matches no box and is dropped on the next save.
            for (i in birthday.days) {
                if (i == 0) {
                    val celBox_1 = view!!.findViewById<CheckBox>(R.id.add_birthday_check1)
                    celBox_1.isChecked = true
                }
                if (i == 1) {
                    val celBox_2 = view!!.findViewById<CheckBox>(R.id.add_birthday_check2)
                    celBox_2.isChecked = true
                }
                if (i == 3) {
                    val celBox_3 = view!!.findViewById<CheckBox>(R.id.add_birthday_check3)
                    celBox_3.isChecked = true
                }
                if (i == 7) {
                    val celBox_4 = view!!.findViewById<CheckBox>(R.id.add_birthday_check4)
                    celBox_4.isChecked = true
                }
            }
        }
    }

    /**
     * Stores the chosen date in the m* fields, then fills the labels in one of four branches:
     * isGoneYear hides the year, isLunar shows a lunar rendering plus a gregorian line. Year,
     * month and day are always solar values; lunar text is derived from them.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        isLunar: Boolean,
        isGoneYear: Boolean,
        year: Int,
        month: Int,
        day: Int
    ) {
        mIsLunar = isLunar
        mIsGoneYear = isGoneYear
        mYear = year
        mMonth = month
        mDay = day
        if (isGoneYear) {
            if (isLunar) {
                // The first two strings from the converter are joined into the date label; no year
                // is included in this branch.
                val strings = ZSLunarUtil.solarToLunar(year, month, day)
                val chooseDate = view!!.findViewById<TextView>(R.id.add_birthday_choose_date)
                chooseDate.text =
                    StringBuilder().append(strings[0])
                        .append(strings[1]).toString()
                val gCalendar = view!!.findViewById<TextView>(R.id.add_birthday_gregorian_calendar)
                gCalendar.text =
                    StringBuilder("公历：")
                        .append(mMonth).append('月').append(mDay).append('日').toString()
                gCalendar.visibility = View.VISIBLE
                val constellation = view!!.findViewById<TextView>(R.id.add_birthday_constellation)
                constellation.text =
                    StringBuilder("星座：")
                        .append(DateUtils.star(mMonth, mDay)).toString()
                val chineseZodiac = view!!.findViewById<TextView>(R.id.add_birthday_chinese_zodiac)
                // The zodiac line is shown only in the lunar branch that keeps the year; every
                // other branch hides it.
                chineseZodiac.visibility = View.GONE
                // The countdown always uses the solar fields and counts a month as 30 days: 45
                // days gives "距离1个月 15天后", and 0 gives "今天生日".
                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val daysTotal = days % 30
                if (months == 0 && daysTotal == 0) {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "今天生日"
                } else {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "距离" + months + "个月 " + daysTotal + "天后"
                }
            } else {
                val chooseDate = view!!.findViewById<TextView>(R.id.add_birthday_choose_date)
                chooseDate.text =
                    StringBuilder().append(month).append('月')
                        .append(day).append('日').toString()
                val gCalendar = view!!.findViewById<TextView>(R.id.add_birthday_gregorian_calendar)
                gCalendar.visibility = View.GONE
                val constellation = view!!.findViewById<TextView>(R.id.add_birthday_constellation)
                constellation.text =
                    StringBuilder("星座：")
                        .append(DateUtils.star(mMonth, mDay)).toString()
                val chineseZodiac = view!!.findViewById<TextView>(R.id.add_birthday_chinese_zodiac)
                chineseZodiac.visibility = View.GONE
                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val daysTotal = days % 30
                if (months == 0 && daysTotal == 0) {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "今天生日"
                } else {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "距离" + months + "个月 " + daysTotal + "天后"
                }
            }
        } else {
            if (isLunar) {
                // Same conversion as above, but here the solar year is prefixed to the lunar text
                // and the gregorian line carries the full year.
                val strings = ZSLunarUtil.solarToLunar(year, month, day)
                val chooseDate = view!!.findViewById<TextView>(R.id.add_birthday_choose_date)
                chooseDate.text =
                    StringBuilder().append(mYear).append('年')
                        .append(strings[0]).append(strings[1]).toString()
                val gCalendar = view!!.findViewById<TextView>(R.id.add_birthday_gregorian_calendar)
                gCalendar.text =
                    StringBuilder("公历：")
                        .append(mYear).append('年').append(mMonth).append('月').append(mDay).append('日').toString()
                gCalendar.visibility = View.VISIBLE
                val constellation = view!!.findViewById<TextView>(R.id.add_birthday_constellation)
                constellation.text =
                    StringBuilder("星座：")
                        .append(DateUtils.star(mMonth, mDay)).toString()
                val chineseZodiac = view!!.findViewById<TextView>(R.id.add_birthday_chinese_zodiac)
                chineseZodiac.text =
                    StringBuilder("生肖：")
                        .append(DateUtils.chineseZodiac(mYear)).toString()
                chineseZodiac.visibility = View.VISIBLE
                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val daysTotal = days % 30
                if (months == 0 && daysTotal == 0) {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "今天生日"
                } else {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "距离" + months + "个月 " + daysTotal + "天后"
                }
            } else {
                val chooseDate = view!!.findViewById<TextView>(R.id.add_birthday_choose_date)
                chooseDate.text =
                    StringBuilder().append(year).append('年')
                        .append(month).append('月').append(day).append('日').toString()
                val gCalendar = view!!.findViewById<TextView>(R.id.add_birthday_gregorian_calendar)
                gCalendar.visibility = View.GONE
                val constellation = view!!.findViewById<TextView>(R.id.add_birthday_constellation)
                constellation.text =
                    StringBuilder("星座：")
                        .append(DateUtils.star(mMonth, mDay)).toString()
                val chineseZodiac = view!!.findViewById<TextView>(R.id.add_birthday_chinese_zodiac)
                chineseZodiac.visibility = View.GONE
                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val daysTotal = days % 30
                if (months == 0 && daysTotal == 0) {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "今天生日"
                } else {
                    val remaining = view!!.findViewById<TextView>(R.id.add_birthday_remaining)
                    remaining.text = "距离" + months + "个月 " + daysTotal + "天后"
                }
            }
        }
    }

    /**
     * A new dialog is built on each open, seeded with the current selection, so it reopens on the
     * last chosen date; its callback routes the picked date back through dealData.
     */
    private fun initBirthdaySettingDialog() {
        birthdaySettingDialog = BirthdaySettingDialog(
            activity!!,
            mIsLunar, mIsGoneYear, mYear, mMonth, mDay
        )
        birthdaySettingDialog?.setOnSelectButtonListener(object :
            BirthdaySettingDialog.OnSelectButtonListener {
            override fun toDate(
                isLunar: Boolean,
                isGoneYear: Boolean,
                year: Int,
                month: Int,
                day: Int
            ) {
                dealData(isLunar, isGoneYear, year, month, day)
            }
        })
        birthdaySettingDialog?.show()
    }

    override fun initView() {
        val date = Date()
        // `now` is taken here and again in checkBirthdayState, which compares it against the
        // evening window.
        now = sdf.format(date)
        // Only firstDayOfWeek is set here; checkBirthdayState reads just the seconds field of this
        // calendar.
        calendar.firstDayOfWeek = Calendar.MONDAY
        // The date label opens the settings dialog through the click handler registered with
        // RxUtils.doubleClick.
        RxUtils.doubleClick(view!!.findViewById<TextView>(R.id.add_birthday_choose_date),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    initBirthdaySettingDialog()
                }
            })
        val addBirthdayName = view!!.findViewById<EditText>(R.id.add_birthday_input_name)
        // Strips every space from the name as it is typed. Typing a space after "Li" gives "Li "
        // with start 2, which is rewritten to "Li" with the cursor at 2. The setText fires this
        // watcher again, but the new text has no space, so it does not loop.
        addBirthdayName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(letter: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(letter: CharSequence?, start: Int, before: Int, count: Int) {
                if (letter?.contains(" ") == true) {
                    val strs = letter.split(" ")
                    val stringBuffer = StringBuffer()
                    for (str in strs) {
                        stringBuffer.append(str)
                    }
                    view!!.findViewById<EditText>(R.id.add_birthday_input_name)?.setText(stringBuffer.toString())
                    view!!.findViewById<EditText>(R.id.add_birthday_input_name)?.setSelection(start)
                }
            }

            override fun afterTextChanged(letter: Editable?) {}
        })
    }

    /**
     * Runs only from the permission callback, either after a grant or after the user cancels the
     * reminder dialog.
     */
    internal fun toAddBirthday() {
        val nameTemp = view!!.findViewById<EditText>(R.id.add_birthday_input_name)
        val name = nameTemp.text.toString().trim()
        // The name is trimmed first, so a blank or all-whitespace name is rejected with a toast
        // and nothing is saved.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入姓名")
            return
        }
        // Cleared first so the list is rebuilt in the fixed order 0, 1, 3, 7; after the clear, the
        // remove calls in the else branches find nothing to remove.
        birthday.days.clear()
        val celBox_1 = view!!.findViewById<CheckBox>(R.id.add_birthday_check1)
        if (celBox_1.isChecked) {
            birthday.days.add(0)
        } else {
            birthday.days.remove(0)
        }
        val celBox_2 = view!!.findViewById<CheckBox>(R.id.add_birthday_check2)
        if (celBox_2.isChecked) {
            birthday.days.add(1)
        } else {
            birthday.days.remove(1)
        }
        val celBox_3 = view!!.findViewById<CheckBox>(R.id.add_birthday_check3)
        if (celBox_3.isChecked) {
            birthday.days.add(3)
        } else {
            birthday.days.remove(3)
        }
        val celBox_4 = view!!.findViewById<CheckBox>(R.id.add_birthday_check4)
        if (celBox_4.isChecked) {
            birthday.days.add(7)
        } else {
            birthday.days.remove(7)
        }
        // 保存当前的日期类型与年月日
        if (birthday.id == 0) Config.birthdayId = selectId
        birthday.id = selectId
        birthday.nickName = name
        birthday.mYear = mYear
        birthday.mMonth = mMonth
        birthday.mDay = mDay
        birthday.isLunar = mIsLunar
        birthday.isGoneYear = mIsGoneYear
        // The same call stores both new and edited entries; the alarm check runs after it on the
        // entry as saved.
        BirthdayUtils.insertBirthday(birthday)
        // 在此处添加闹钟事件
        checkBirthdayState(birthday)
        // The host activity is closed whether or not an alarm was scheduled.
        requireActivity().finish()
    }

    /**
     * Must be called before initData, since initData decides between new and edit by reading this
     * entry's id.
     */
    fun initBirthdayData(birthday: Birthday) {
        this.birthday = birthday
    }

    /**
     * Public save entry point; saving always goes through the permission request first.
     */
    fun addBirthday() {
        checkAndRequestPermission()
    }
}
