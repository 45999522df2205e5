/*
 * Hosts three add forms in one container behind a radio-button tab bar, with a single save button
 * that passes the save to whichever form is current. The data comes in through
 * actionStartSchedule's static fields and not through the intent. The forms are primed in
 * initViewZs, and the first page is shown in initZsData by checking its tab. Pages are added
 * lazily and afterwards only hidden, so each form keeps what the user typed while switching.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.rc.Birthday
import com.dormevo.calculator.dawdler.ui.rc.CommemorationDay
import com.dormevo.calculator.dawdler.ui.rc.Schedule
import com.dormevo.calculator.dawdler.ui.rc.fragment.AddBirthdayFragment
import com.dormevo.calculator.dawdler.ui.rc.fragment.AddCommemorationDayFragment
import com.dormevo.calculator.dawdler.ui.rc.fragment.AddScheduleFragment
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil

/**
 * The add pages: 0 schedule, 1 birthday, 2 commemoration day. "保存" saves the page shown.
 */
class AddActivity : BaseActivity() {
    private val addScheduleFragment = AddScheduleFragment()
    private val addBirthdayFragment = AddBirthdayFragment()
    private val addCommemorationDayFragment = AddCommemorationDayFragment()
    /**
     * These follow the same order as tabIds and as the page numbers used by save, so one index
     * picks the tab, the fragment and the save call.
     */
    private val pages: List<Fragment> = listOf(addScheduleFragment, addBirthdayFragment, addCommemorationDayFragment)
    private val tabIds = intArrayOf(R.id.add_tab_schedule, R.id.add_tab_birthday, R.id.add_tab_commemoration_day)
    /**
     * Set by showPage. Save reads it to choose the form.
     */
    private var page = 0

    companion object {
        // The schedule is not Serializable, so it is handed over here like the details screen's.
        private var schedule: Schedule = Schedule()
        private var startPage = 0

        /**
         * Sets the statics before starting the activity, which reads them in initViewZs and
         * initZsData. A later call overwrites them.
         */
        fun actionStartSchedule(activity: Activity, page: Int, schedule: Schedule) {
            this.schedule = schedule
            startPage = page
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }
    }

    override fun setZsLayoutId(): Int {
        return R.layout.activity_add
    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.add_rl_top))
        StatusBarUtil.darkMode(this, true)
        // Called before the fragments are added, so the data is set ahead of their views. The
        // birthday and commemoration forms always start from blank objects.
        addScheduleFragment.initScheduleData(schedule)
        addBirthdayFragment.initBirthdayData(Birthday())
        addCommemorationDayFragment.initCommemorationDayData(CommemorationDay())
        findViewById<RadioGroup>(R.id.add_tabs).setOnCheckedChangeListener { _, checkedId ->
            showPage(tabIds.indexOf(checkedId))
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.add_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                when (page) {
                    0 -> addScheduleFragment.addSchedule()
                    1 -> addBirthdayFragment.addBirthday()
                    2 -> addCommemorationDayFragment.addCommemorationDay()
                }
            }
        })
    }

    override fun initZsData() {
        // Runs after initViewZs has set the group's listener, so checking the tab lets that
        // listener call showPage and add the page. startPage must be 0, 1 or 2.
        findViewById<RadioButton>(tabIds[startPage]).isChecked = true
    }

    /** A page is added the first time it is shown, and hidden, not removed, when another is. */
    private fun showPage(index: Int) {
        page = index
        val transaction = supportFragmentManager.beginTransaction()
        pages.forEachIndexed { i, fragment ->
            if (i == index) {
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.add_container, fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // commitNow applies the transaction at once, so isAdded is already true the next time a
        // tab switches.
        transaction.commitNow()
    }

    /** The settings screens are started from this activity, so their results are handed on here. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The results go only to the schedule form.
        addScheduleFragment.onActivityResult(requestCode, resultCode, data)
    }
}
