/*
 * Formats a millisecond count as stopwatch text. The hour part is added only when there is at
 * least one full hour.
 */
package com.dormevo.calculator.dawdler.ui.stopwatch

import java.util.concurrent.TimeUnit

/**
 * Stopwatch text: minutes:seconds.hundredths below an hour ("00:01.50"), hours in front from one
 * hour on ("1:00:00.00").
 */
object TimeUtils {
    fun formatStopwatchTime(ms: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(ms)
        // The remainders keep minutes and seconds at 0-59 once the larger units are taken out.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        // Whole hundredths of the current second: 1505 ms gives 50.
        val hundredths = ms % 1000 / 10
        return if (hours > 0) {
            // Hours are not padded and can go past 24, because they are never reduced.
            String.format("%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths)
        } else {
            String.format("%02d:%02d.%02d", minutes, seconds, hundredths)
        }
    }
}
