package com.dormevo.calculator.dawdler.ui.rc

/**
 * One schedule. date is "y年M月d日"; days is the weekday mask of a repeating schedule (Monday 1 …
 * Sunday 64) or below 0 for a one-off; iSign set means its reminder is switched off.
 */
data class Schedule(
    var id: Int = 0,
    var date: String = "",
    var timeInMinutes: Int = 0,
    var days: Int = 0,
    var content: String = "",
    var beginYear: Int = 0,
    var beginMonth: Int = 0,
    var beginDay: Int = 0,
    var beginHour: Int = 0,
    var beginMinute: Int = 0,
    var endYear: Int = 0,
    var endMonth: Int = 0,
    var enDay: Int = 0,
    var endHour: Int = 0,
    var endMinute: Int = 0,
    var remindList: MutableList<RemindSettingBean> = mutableListOf(),
    var repeatSetting: Int = 0,
    var categoryId: Int = -1,
    var categoryString: String = "",
    var remarksString: String = "",
    var iSign: Boolean = false
)
