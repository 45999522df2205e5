/*
 * Orders laps by descending id, so the newest lap sorts first.
 */
package com.dormevo.calculator.dawdler.ui.stopwatch

import java.util.Comparator

class LapComparator : Comparator<Lap> {
    override fun compare(l0: Lap, l1: Lap): Int {
        return if (l1.id == l0.id) 0 else if (l1.id > l0.id) 1 else -1
    }
}
