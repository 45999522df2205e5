/*
 * Reuses the shared confirm layout with a fixed message about the reminder change. Both buttons
 * close the dialog and hand back the state it was built with.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dormevo.calculator.dawdler.R

/**
 * Asks before the reminder of a repeating schedule is switched for every repeat; both answers
 * report the switch state the dialog was given.
 */
class ScheduleRepeatDialog(activity: Activity, private val state: Boolean) :
    Dialog(activity, R.style.CustomDialogStyle) {
    private var onSelectButtonListener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(onSelectButtonListener: OnSelectButtonListener) {
        this.onSelectButtonListener = onSelectButtonListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_confirm)
        findViewById<TextView>(R.id.schedule_confirm_message).text = "这是一个重复日程，修改提醒将对所有重复生效，确定修改吗？"
        findViewById<TextView>(R.id.schedule_confirm_cancel).setOnClickListener {
            dismiss()
            // Cancel also passes state, so the listener tells the answers apart by method, not by
            // argument.
            onSelectButtonListener?.cancel(state)
        }
        findViewById<TextView>(R.id.schedule_confirm_sure).setOnClickListener {
            dismiss()
            onSelectButtonListener?.sure(state)
        }
    }

    /**
     * The isRepeat parameters carry the switch state given to the constructor.
     */
    interface OnSelectButtonListener {
        fun sure(isRepeat: Boolean)
        fun cancel(isRepeat: Boolean)
    }
}
