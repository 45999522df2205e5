/*
 * Confirms a delete. The message depends on isRepeat, and only the sure button reaches the
 * listener, after the dialog closes.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dormevo.calculator.dawdler.R

/**
 * Asks before a schedule is deleted; a repeating one is told that every repeat goes with it.
 */
class ScheduleDeleteDialog(activity: Activity, private val isRepeat: Boolean) :
    Dialog(activity, R.style.CustomDialogStyle) {
    private var onSelectButtonListener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(onSelectButtonListener: OnSelectButtonListener) {
        this.onSelectButtonListener = onSelectButtonListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_confirm)
        // A repeating schedule gets the warning that every repeat is deleted; any other gets the
        // plain question.
        findViewById<TextView>(R.id.schedule_confirm_message).text =
            if (isRepeat) "这是一个重复日程，删除后所有重复都将删除，确定删除吗？" else "确定删除该日程吗？"
        findViewById<TextView>(R.id.schedule_confirm_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.schedule_confirm_sure).setOnClickListener {
            dismiss()
            // Cancel only closes the dialog, so nothing is deleted unless sure() is called here.
            onSelectButtonListener?.sure()
        }
    }

    interface OnSelectButtonListener {
        fun sure()
    }
}
