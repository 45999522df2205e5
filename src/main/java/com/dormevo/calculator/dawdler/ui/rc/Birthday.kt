package com.dormevo.calculator.dawdler.ui.rc

/**
 * A birthday on the Gregorian date mYear-mMonth-mDay; days holds the lead days of its reminders.
 */
data class Birthday(
    var id: Int = 0,
    var nickName: String = "",
    var mYear: Int = 0,
    var mMonth: Int = 0,
    var mDay: Int = 0,
    var isLunar: Boolean = false,
    var isGoneYear: Boolean = false,
    var days: MutableList<Int> = mutableListOf()
)
