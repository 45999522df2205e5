package com.dormevo.calculator.dawdler.bean

/**
 * An update check: versionCode is the installed version.
 */
data class UpdateRequest(
    var versionCode: Int
)
