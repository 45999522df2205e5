package com.dormevo.calculator.dawdler.app

import android.app.Application
import com.dormevo.calculator.dawdler.util.ActivityUtil

class LRMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // ActivityUtil tracks the activity in front, which AlarmReceiver's dialogs are shown on.
        registerActivityLifecycleCallbacks(ActivityUtil.getInstance())
    }

    companion object {
        lateinit var instance: LRMyApplication
    }
}
