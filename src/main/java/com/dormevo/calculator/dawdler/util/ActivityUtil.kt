/*
 * Receives activity lifecycle callbacks and remembers which activity was resumed most recently,
 * until that same activity pauses. Other code reads it through currentActivity(), which returns
 * null when nothing is in front.
 */
package com.dormevo.calculator.dawdler.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity that is in front, from its resume to its pause.
 */
class ActivityUtil private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * The weak reference does not keep the activity alive, so get() can also return null after the
     * activity is collected.
     */
    private var current: WeakReference<Activity>? = null

    fun currentActivity(): Activity? = current?.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // A pause from any other activity leaves the stored one in place.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * The callbacks arrive only once this single instance is registered with the Application.
         */
        private val instance = ActivityUtil()

        @JvmStatic
        fun getInstance(): ActivityUtil = instance
    }
}
