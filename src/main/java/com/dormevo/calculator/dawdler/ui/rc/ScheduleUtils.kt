package com.dormevo.calculator.dawdler.ui.rc

import com.dormevo.calculator.dawdler.util.MmkvUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Schedules and custom categories, kept as JSON lists in the app's storage.
 */
object ScheduleUtils {
    private const val SCHEDULES = "schedule_list"
    private const val CATEGORIES = "category_list"

    fun getScheduleList(): ArrayList<Schedule> =
        readList(SCHEDULES, object : TypeToken<ArrayList<Schedule>>() {})

    fun getScheduleWithId(id: Int): Schedule? = getScheduleList().firstOrNull { it.id == id }

    /** Saves the schedule, replacing the stored one with the same id. */
    fun insertSchedule(schedule: Schedule) {
        writeList(SCHEDULES, getScheduleList().upsert(schedule) { it.id == schedule.id })
    }

    fun updateSchedule(schedule: Schedule) {
        insertSchedule(schedule)
    }

    fun deleteScheduleList(schedule: Schedule) {
        writeList(SCHEDULES, getScheduleList().filter { it.id != schedule.id })
    }

    /** The custom categories, in the order added. */
    fun getCategoryList(): ArrayList<CategorySettingBean> =
        readList(CATEGORIES, object : TypeToken<ArrayList<CategorySettingBean>>() {})

    fun getCategoryWithId(id: Int): CategorySettingBean? = getCategoryList().firstOrNull { it.id == id }

    fun insertCategory(category: CategorySettingBean) {
        writeList(CATEGORIES, getCategoryList().upsert(category) { it.id == category.id })
    }

    fun updateCategory(category: CategorySettingBean) {
        insertCategory(category)
    }
}

private val gson = Gson()

internal fun <T> readList(key: String, type: TypeToken<ArrayList<T>>): ArrayList<T> =
    gson.fromJson(MmkvUtil.getString(key, "[]"), type.type)

internal fun writeList(key: String, list: List<Any>) {
    MmkvUtil.setString(key, gson.toJson(list))
}

/** Replaces the first item that sameId matches with item, or adds item at the end. */
internal fun <T> ArrayList<T>.upsert(item: T, sameId: (T) -> Boolean): ArrayList<T> {
    val index = indexOfFirst(sameId)
    if (index >= 0) this[index] = item else add(item)
    return this
}
