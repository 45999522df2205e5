package com.dormevo.calculator.dawdler.util

import android.os.SystemClock
import android.view.View

object RxUtils {
    /** Clicks closer together than this to the last one taken are ignored. */
    private const val INTERVAL = 500L

    fun doubleClick(view: View?, onEvent: OnEvent) {
        var last = 0L
        view?.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }

    interface OnEvent {
        fun onEventClick()
    }
}
