/*
 * Shows a bottom-anchored, full-width date picker that can switch between Gregorian and lunar
 * display, and reports the confirmed date to an OnSelectButtonListener. onCreate seeds the picker
 * from the constructor's year, month (1-based) and day through initView. Later picker changes
 * write back into those fields and refresh a "today" marker. On confirm the picker's calendar is
 * read again and checked before toDate is called, and the dialog then closes.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.widget.GregorianLunarCalendarDialog
import com.dormevo.calculator.dawdler.ui.rc.widget.GregorianLunarCalendarDialog.CalendarData
import com.dormevo.calculator.dawdler.ui.rc.widget.GregorianLunarCalendarDialog.OnDateChangedListener
import com.dormevo.calculator.dawdler.ui.rc.widget.ZSChineseCalendar
import com.dormevo.calculator.dawdler.util.DateUtils
import com.dormevo.calculator.dawdler.util.ToastUtils

import java.util.Calendar

/**
 * 纪念日日期选择框
 */
class CommemorationDayDialog(
    activity: Activity?,
    var isLunar: Boolean = false,
    var year: Int,  //公历年
    var month: Int,
    var day: Int
) : Dialog(activity!!, R.style.CustomDialogStyle) {

    /**
     * Public, and also set by setOnSelectButtonListener; when null, confirm skips the date check
     * and only closes the dialog.
     */
    var listener: OnSelectButtonListener? = null

    private var commemorationDayLunarCalendarSwitch: CheckBox? = null
    private var commemorationDayYearMonthDay: GregorianLunarCalendarDialog? = null
    private var commemorationDayToday: TextView? = null // 今天

    /**
     * Captured when the dialog is constructed, so the "today" marker compares against that day
     * even if the dialog stays open past midnight.
     */
    val mCalendar: Calendar = Calendar.getInstance()


    private fun initView() {
        commemorationDayLunarCalendarSwitch = findViewById(R.id.commemoration_day_lunar_calendar_switch)
        commemorationDayYearMonthDay = findViewById(R.id.commemoration_day_year_month_day)
        commemorationDayToday = findViewById(R.id.commemoration_day_today)
        findViewById<View>(R.id.commemoration_day_bt_cancel).setOnClickListener(
            ClickListener()
        )
        findViewById<View>(R.id.commemoration_day_bt_confirm).setOnClickListener(
            ClickListener()
        )

        val instance = Calendar.getInstance()
        // Calendar months are 0-based, so month 3 becomes index 2 (March); the time of day stays
        // that of getInstance().
        instance.set(year, month-1, day)
        if (isLunar) {
            commemorationDayYearMonthDay!!.init(
                ZSChineseCalendar(instance),
                false
            )
        }else{
            commemorationDayYearMonthDay!!.init(instance)
        }
        // Set before the change listener is attached below, so this initial check does not call
        // toLunarMode or toGregorianMode.
        commemorationDayLunarCalendarSwitch!!.isChecked = isLunar
        // 初始化今天
        updateTodayState()
        commemorationDayLunarCalendarSwitch!!
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    buttonView: CompoundButton?,
                    isChecked: Boolean
                ) {
                    // Toggling only changes the picker's mode here; the switch state is read again
                    // at confirm time and passed to toDate as isLunar.
                    if (isChecked) {
                        commemorationDayYearMonthDay!!.toLunarMode()
                    } else {
                        commemorationDayYearMonthDay!!.toGregorianMode()
                    }
                }

            })
        commemorationDayYearMonthDay!!
            .setOnDateChangedListener(object : OnDateChangedListener {
                override fun onDateChanged(data: CalendarData?) {
                    val calendar = data!!.calendar
                    // Converts back to 1-based months so the fields match the constructor's
                    // convention and updateTodayState, e.g. Calendar.MAY (4) is stored as 5.
                    year =calendar.get(Calendar.YEAR)
                    month =calendar.get(Calendar.MONTH) + 1
                    day =calendar.get(Calendar.DAY_OF_MONTH)
                    updateTodayState()
                }
            })

    }

    /**
     * 刷新当前是否为当天
     */
    private fun updateTodayState() {
        // All three fields must equal mCalendar's date, with its 0-based month shifted by one, for
        // the marker to show.
        if (year == mCalendar.get(Calendar.YEAR)
            && month == mCalendar.get(Calendar.MONTH) + 1
            && day == mCalendar.get(Calendar.DAY_OF_MONTH)
        ) {
            commemorationDayToday?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift.
            commemorationDayToday?.visibility = View.INVISIBLE
        }
    }

    /**
     * 选中时间的回调
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content must be set before initView, whose findViewById calls and force-unwraps need
        // these views to exist.
        setContentView(R.layout.dialog_commemoration_day_calendar)

        // Back and outside touches are both disabled, so only the cancel and confirm buttons close
        // the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initView()
    }


    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.commemoration_day_bt_cancel -> {
                    dismiss()
                }
                R.id.commemoration_day_bt_confirm -> {
                    // Reads the picker's current calendar rather than the year, month and day
                    // fields.
                    val calendarData = commemorationDayYearMonthDay!!.calendarData
                    val calendar = calendarData.calendar
                    if (listener != null) {
                        // Joins year, 1-based month and day with hyphens and no zero padding;
                        // toDate runs only when DateUtils.isBeforeDate returns true for that
                        // string, otherwise a toast rejects future dates.
                        if (DateUtils.isBeforeDate(calendar.get(Calendar.YEAR).toString() + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                                Calendar.DAY_OF_MONTH
                            ))
                        ) {

                            // isLunar comes from the switch at confirm time, not from the
                            // constructor argument.
                            listener!!.toDate(
                                commemorationDayLunarCalendarSwitch!!.isChecked(),
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH)
                            )
                        } else {
                            ToastUtils.showShort("不能输入未来的日期")
                        }


                    }
                    // Runs whether the date was accepted or rejected, so a rejected date also
                    // closes the dialog.
                    dismiss()
                }
            }
        }
    }

    // 回调函数，用于在Dialog的按钮被点击的时候调用
    interface OnSelectButtonListener {
        fun toDate(isLunar: Boolean, year: Int, month: Int, day: Int)
    }

}
