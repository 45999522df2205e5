package com.dormevo.calculator.dawdler.ui.rc

import java.io.Serializable

/**
 * One reminder. type: 1 no reminder, 2 on time, 3 five minutes, 4 ten minutes, 5 thirty minutes,
 * 6 one hour, 7 one day, 8 three days before, 9 custom; a custom one is data minutes (customType
 * 1), hours (2) or days (3) before.
 */
data class RemindSettingBean(
    var type: Int,
    var customType: Int,
    var data: Int = 0
) : Serializable
