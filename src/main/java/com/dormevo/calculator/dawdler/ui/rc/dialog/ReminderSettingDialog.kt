/*
 * Confirms leaving the screen: sure() runs only through "离开", and the dialog closes before it
 * runs.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.dormevo.calculator.dawdler.R

/**
 * Asks whether to leave the screen without saving: "离开" calls sure(), "取消" stays.
 */
class ReminderSettingDialog(activity: Activity) : Dialog(activity, R.style.CustomDialogStyle) {
    var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reminder_setting)
        // The back key does not close it, so the user has to press one of the two buttons.
        setCancelable(false)
        findViewById<View>(R.id.reminder_setting_bt_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.reminder_setting_bt_sure).setOnClickListener {
            dismiss()
            // With no listener set, "离开" only closes the dialog.
            listener?.sure()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure()
    }
}
