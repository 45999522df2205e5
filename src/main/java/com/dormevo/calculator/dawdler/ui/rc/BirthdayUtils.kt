package com.dormevo.calculator.dawdler.ui.rc

import com.google.gson.reflect.TypeToken

/**
 * Birthdays, kept as a JSON list in the app's storage.
 */
object BirthdayUtils {
    private const val BIRTHDAYS = "birthday_list"

    fun getBirthdayList(): ArrayList<Birthday> =
        readList(BIRTHDAYS, object : TypeToken<ArrayList<Birthday>>() {})

    fun getBirthdayWithId(id: Int): Birthday? = getBirthdayList().firstOrNull { it.id == id }

    /** Saves the birthday, replacing the stored one with the same id. */
    fun insertBirthday(birthday: Birthday) {
        writeList(BIRTHDAYS, getBirthdayList().upsert(birthday) { it.id == birthday.id })
    }
}
