/*
 * Hosts two pages in one container and switches between them by visibility, while the third tab
 * opens the converter as a separate activity. Both fragments are added once when the view is
 * built, so a tab click only shows one and hides the other, and neither is rebuilt.
 */
package com.dormevo.calculator.dawdler.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.convert.ConvertActivity
import com.dormevo.calculator.dawdler.ui.rc.fragment.ScheduleFragment
import com.dormevo.calculator.dawdler.ui.stopwatch.StopwatchFragment
import org.jetbrains.anko.startActivity

/**
 * The launcher: the schedule and stopwatch pages, switched by the tabs, and the way to the
 * converter menu.
 */
class MainActivity : BaseActivity() {
    private val scheduleFragment = ScheduleFragment()
    private val stopwatchFragment = StopwatchFragment()

    override fun setZsLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        // commitNow runs the transaction at once, so both fragments are attached before any tab
        // listener can call show.
        supportFragmentManager.beginTransaction()
            .add(R.id.main_container, scheduleFragment)
            .add(R.id.main_container, stopwatchFragment)
            .hide(stopwatchFragment)
            .commitNow()
        findViewById<TextView>(R.id.main_tab_schedule).setOnClickListener { show(scheduleFragment, stopwatchFragment) }
        findViewById<TextView>(R.id.main_tab_stopwatch).setOnClickListener { show(stopwatchFragment, scheduleFragment) }
        findViewById<TextView>(R.id.main_tab_convert).setOnClickListener { startActivity<ConvertActivity>() }
    }

    /**
     * Takes the pair in either order, so one helper serves both tabs.
     */
    private fun show(shown: Fragment, hidden: Fragment) {
        supportFragmentManager.beginTransaction().show(shown).hide(hidden).commitNow()
    }

    override fun initZsData() {
    }
}
