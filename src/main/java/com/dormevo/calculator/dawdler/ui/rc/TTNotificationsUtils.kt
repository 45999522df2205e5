package com.dormevo.calculator.dawdler.ui.rc

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object TTNotificationsUtils {
    /** Whether the user lets this app post notifications. */
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
