package com.dormevo.calculator.dawdler.ui.rc

import com.google.gson.reflect.TypeToken

/**
 * Commemoration days, kept as a JSON list in the app's storage.
 */
object CommemorationDayUtils {
    private const val COMMEMORATION_DAYS = "commemoration_day_list"

    fun getCommemorationDayList(): ArrayList<CommemorationDay> =
        readList(COMMEMORATION_DAYS, object : TypeToken<ArrayList<CommemorationDay>>() {})

    fun getCommemorationDayWithId(id: Int): CommemorationDay? =
        getCommemorationDayList().firstOrNull { it.id == id }

    /** Saves the day, replacing the stored one with the same id. */
    fun insertCommemorationDay(day: CommemorationDay) {
        writeList(COMMEMORATION_DAYS, getCommemorationDayList().upsert(day) { it.id == day.id })
    }
}
