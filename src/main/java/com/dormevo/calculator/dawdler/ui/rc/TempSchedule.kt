/*
 * Holds one date string with a mutable list of Schedule entries, and prints the date quoted.
 */
package com.dormevo.calculator.dawdler.ui.rc

data class TempSchedule(
    var date: String,
    var tempScheduleBeanList: MutableList<Schedule>
) {
    override fun toString(): String {
        return "TempSchedule(date='$date', tempScheduleBeanList=$tempScheduleBeanList)"
    }
}
