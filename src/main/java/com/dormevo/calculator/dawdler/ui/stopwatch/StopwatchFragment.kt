/*
 * Runs a stopwatch whose tick is a Handler runnable firing every UPDATE_INTERVAL milliseconds, and
 * records laps into a list shown by TTStopWatchAdapter. Elapsed time is kept as tick counts:
 * totalTicks spans every running segment, while currentTicks and uptimeAtStart cover only the
 * current one. The start, pause and continue buttons swap which control row is visible, then flip
 * isRunning through togglePlayPause, which posts or cancels the tick. Reset and lap buttons change
 * laps in place and notify the adapter, which holds that same list.
 */
package com.dormevo.calculator.dawdler.ui.stopwatch

import android.graphics.Typeface
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseFragment
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

class StopwatchFragment : BaseFragment() {
    var isRunning = false
    /**
     * Ticks counted over all running segments since the last reset; the shown time is
     * UPDATE_INTERVAL * totalTicks ms.
     */
    var totalTicks = 0
    /**
     * Ticks in the current running segment only, zeroed on pause so scheduling restarts from a
     * fresh uptimeAtStart.
     */
    var currentTicks = 0
    var uptimeAtStart: Long = 0
    private val updateHandler = Handler()

    private var stopWatchAdapter: TTStopWatchAdapter? = null
    var laps = ArrayList<Lap>()
    /**
     * Id given to the next lap; starts at 1 and is set back to 1 on reset.
     */
    var currentLap = 1

    override fun setLayoutResId(): Int {
        return R.layout.layout_fragment_stopwatch
    }

    private val UPDATE_INTERVAL = 10L // tick length in milliseconds
    /**
     * Each run draws the time before incrementing, then reschedules itself at an absolute offset
     * from uptimeAtStart, so a late run does not push later ticks back; for example, the 5th tick
     * targets start + 50 ms.
     */
    private val updateRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isRunning) {
                updateDisplayedText()
                totalTicks++
                currentTicks++
                updateHandler.postAtTime(this, uptimeAtStart + UPDATE_INTERVAL * currentTicks)
            }
        }
    }

    private fun togglePlayPause() {
        isRunning = !isRunning
        updateStopwatchState()
    }

    private fun updateDisplayedText() {
        // Returns quietly when the fragment has no view or no time field.
        if (view?.findViewById<TextView>(R.id.stopwatch_time) == null) {
            return
        }
        // Switches to the smaller text size once an hour is reached: 360000 ticks give 3600000 ms,
        // toHours returns 1, and the size becomes 40.
        if (TimeUnit.MILLISECONDS.toHours(UPDATE_INTERVAL * totalTicks) > 0) {
            requireView().findViewById<TextView>(R.id.stopwatch_time).setTextSize(40f)
        } else {
            requireView().findViewById<TextView>(R.id.stopwatch_time).setTextSize(50f)
        }
        requireView().findViewById<TextView>(R.id.stopwatch_time)
            .setText(TimeUtils.formatStopwatchTime(UPDATE_INTERVAL * totalTicks))
    }

    private fun updateStopwatchState() {
        if (isRunning) {
            // post only queues the runnable, so uptimeAtStart is set below before its first run
            // reads it.
            updateHandler.post(updateRunnable)
            uptimeAtStart = SystemClock.uptimeMillis()
        } else {
            // Ticks from earlier segments: with totalTicks 150 and currentTicks 50, 1000 ms carry
            // over, and 503 ms of uptime in this segment gives 1503 ms.
            val additionalBackgroundTime = UPDATE_INTERVAL * (totalTicks - currentTicks)
            val currentTime =
                SystemClock.uptimeMillis() - uptimeAtStart + additionalBackgroundTime
            // Drops every pending tick on this handler so the runnable stops rescheduling.
            updateHandler.removeCallbacksAndMessages(null)
            requireView().findViewById<TextView>(R.id.stopwatch_time)
                .setText(TimeUtils.formatStopwatchTime(currentTime))
            // Zeroing currentTicks makes the next segment schedule from its own uptimeAtStart,
            // while totalTicks keeps the accumulated count.
            currentTicks = 0
            totalTicks--
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        // Cancels pending ticks so the runnable does not keep running after the fragment is gone.
        updateHandler.removeCallbacks(updateRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the elapsed time from totalTicks when the fragment returns to the foreground.
        updateDisplayedText()
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.stopwatch_time).setTypeface(Typeface.MONOSPACE)

        requireView().findViewById<RecyclerView>(R.id.rcv_time_count).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        stopWatchAdapter =
            TTStopWatchAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_time_count).adapter = stopWatchAdapter

        requireView().findViewById<TextView>(R.id.bt_start).setOnClickListener {
            MobclickAgent.onEvent(context, "Start_Stop_Watch")

            requireView().findViewById<TextView>(R.id.bt_start).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_pause).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_continue).visibility = View.GONE
            togglePlayPause()

        }
        requireView().findViewById<TextView>(R.id.bt_pause).setOnClickListener {
            requireView().findViewById<TextView>(R.id.bt_start).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_pause).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_continue).visibility = View.VISIBLE
            togglePlayPause()
        }
        requireView().findViewById<TextView>(R.id.bt_continue).setOnClickListener {
            requireView().findViewById<TextView>(R.id.bt_start).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_pause).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_continue).visibility = View.GONE
            togglePlayPause()
        }
        requireView().findViewById<TextView>(R.id.bt_reset).setOnClickListener {
            // Cancels ticks before zeroing the counters, so no queued run redraws the old time.
            updateHandler.removeCallbacksAndMessages(null)
            isRunning = false
            currentTicks = 0
            totalTicks = 0

            currentLap = 1
            laps.clear()
            stopWatchAdapter?.notifyDataSetChanged()

            requireView().findViewById<TextView>(R.id.bt_start).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_pause).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_continue).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_time_count).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.stopwatch_time)
                .setText(TimeUtils.formatStopwatchTime(0))
        }

        requireView().findViewById<TextView>(R.id.bt_count).setOnClickListener {
            // The first lap's split equals its total time.
            if (laps.isEmpty()) {
                Log.e("Lap 000 = ", (UPDATE_INTERVAL * totalTicks).toString())
                laps.add(
                    Lap(
                        currentLap++,
                        (UPDATE_INTERVAL * totalTicks),
                        (UPDATE_INTERVAL * totalTicks)
                    )
                )
            } else {
                Log.e(
                    "Lap 111 = ",
                    (UPDATE_INTERVAL * totalTicks).toString() + "--" + (UPDATE_INTERVAL * (totalTicks) - laps[0].totalTime).toString()
                )
                // laps is kept newest first, so laps[0] is the previous lap and the split is the
                // time since it; a previous total of 5000 ms and a current 8200 ms give 3200 ms.
                laps.add(
                    Lap(
                        currentLap++,
                        (UPDATE_INTERVAL * (totalTicks) - laps[0].totalTime),
                        (UPDATE_INTERVAL * totalTicks)
                    )
                )
            }

            requireView().findViewById<LinearLayout>(R.id.ll_time_count).visibility = View.VISIBLE
            // Re-sorting keeps the newest lap at the top and at index 0 for the next split.
            Collections.sort(laps, LapComparator())
            stopWatchAdapter?.notifyDataSetChanged()
        }
        // The adapter receives the laps list itself, so later in-place changes appear after
        // notifyDataSetChanged.
        stopWatchAdapter?.setNewInstance(laps)
    }

    override fun initData() {

    }
}
