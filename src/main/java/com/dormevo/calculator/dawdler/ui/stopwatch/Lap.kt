/*
 * One recorded lap: its id, split time and cumulative elapsed time.
 */
package com.dormevo.calculator.dawdler.ui.stopwatch

data class Lap(
    val id: Int,
    var lapTime: Long,
    var totalTime: Long
)
