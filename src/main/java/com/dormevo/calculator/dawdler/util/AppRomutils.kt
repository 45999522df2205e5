package com.dormevo.calculator.dawdler.util

import android.app.ActivityManager
import android.content.Context

object AppRomutils {
    /** Whether this app's process is the one the user is looking at. */
    fun appOnForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses ?: return false
        return processes.any {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
