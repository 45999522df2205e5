package com.dormevo.calculator.dawdler.ui.rc

/**
 * A schedule category: imageString is its icon's drawable id and data its name.
 */
data class CategorySettingBean(
    var id: Int,
    var imageString: Int,
    var data: String
)
