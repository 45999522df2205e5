/*
 * Starts whichever activity the manifest marks as the launcher and collects the texts of the
 * visible text views in its window. It then clicks the stopwatch tab and checks that page's texts,
 * and clicks the converter tab and checks which activity it starts.
 */
package com.dormevo.calculator.dawdler.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.convert.ConvertActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the manifest's launcher activity, as the README's start command does, and prints the
 * texts the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * isShown is false when the view or any ancestor is not visible, so texts on hidden pages drop
     * out. Groups recurse over their children in order, and empty texts are skipped.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun launcherShowsSchedulesStopwatchAndTheWayToTheConverters() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher class is read from the launch intent rather than named, so the test follows
        // the manifest; the same intent is handed to the activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val root = activity.window.decorView

        val schedulePage = shownTexts(root)
        println("Schedule page: $schedulePage")
        assertTrue(schedulePage.containsAll(listOf("日程", "秒表", "换算")))

        activity.findViewById<View>(R.id.main_tab_stopwatch).performClick()
        val stopwatchPage = shownTexts(root)
        println("Stopwatch page: $stopwatchPage")
        assertTrue(stopwatchPage.containsAll(listOf("00:00.00", "开始")))

        activity.findViewById<View>(R.id.main_tab_convert).performClick()
        // The converter tab starts a separate activity instead of switching pages, so the check
        // reads the next started intent.
        assertEquals(ConvertActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
