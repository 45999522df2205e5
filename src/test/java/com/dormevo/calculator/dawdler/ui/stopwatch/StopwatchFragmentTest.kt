package com.dormevo.calculator.dawdler.ui.stopwatch

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.calculator.dawdler.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StopwatchFragmentTest {
    @Test
    fun startLapPauseContinueReset() {
        // TODO(lead): host through MainActivity's stopwatch tab once it compiles.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = StopwatchFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        fun click(id: Int) = root.findViewById<View>(id)!!.performClick()
        fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        fun time() = root.findViewById<TextView>(R.id.stopwatch_time)!!.text.toString()
        val list = root.findViewById<RecyclerView>(R.id.rcv_time_count)!!
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.let { v ->
            listOf(R.id.tv_time_count_num, R.id.tv_time_count_time, R.id.tv_time_count_interval_time)
                .joinToString(" ") { v.findViewById<TextView>(it).text }
        }

        // Robolectric's clock may move on during a click, so expectations follow SystemClock.
        fun now() = SystemClock.uptimeMillis()
        fun f(ms: Long) = TimeUtils.formatStopwatchTime(ms)
        val t0 = now()
        click(R.id.bt_start)
        idle(995)
        val e1 = now() - t0
        click(R.id.bt_count)
        idle(800)
        val e2 = now() - t0
        click(R.id.bt_count)
        idle(700)
        click(R.id.bt_pause)
        val paused = f(now() - t0)
        assertEquals(paused, time())
        idle(1000)
        assertEquals(paused, time())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_continue)!!.visibility)
        // A lap counts the 10 ms tick under way: 995 ms elapsed gives 1000.
        fun tick(e: Long) = e / 10 * 10 + 10
        assertEquals("计次2 ${f(tick(e2))} ${f(tick(e2) - tick(e1))}", row(0))
        assertEquals("计次1 ${f(tick(e1))} ${f(tick(e1))}", row(1))

        click(R.id.bt_continue)
        idle(1000)
        assertTrue(time().startsWith("00:03.5"))
        click(R.id.bt_pause)
        click(R.id.bt_reset)
        idle(100)
        assertEquals("00:00.00", time())
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.bt_start)!!.visibility)
    }

    @Test
    fun formatShowsHoursFromOneHourOn() {
        assertEquals("59:59.99", TimeUtils.formatStopwatchTime(3_599_999))
        assertEquals("1:00:00.00", TimeUtils.formatStopwatchTime(3_600_000))
    }
}
