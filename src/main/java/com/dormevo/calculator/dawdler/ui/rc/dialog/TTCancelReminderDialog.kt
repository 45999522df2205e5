/*
 * Shows the given message with two buttons. Each button closes the dialog and then calls one
 * method on the Linsten set through setOpenListen.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dormevo.calculator.dawdler.R

/**
 * Tells why a permission is needed: "去设置" opens the settings through Linsten.open(), "取消"
 * goes on without it through Linsten.cancel().
 */
class TTCancelReminderDialog(activity: Activity, private val message: String) :
    Dialog(activity, R.style.CustomDialogStyle) {
    private var linsten: Linsten? = null

    fun setOpenListen(linsten: Linsten) {
        this.linsten = linsten
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tt_cancel_reminder)
        // Back does not close it, so a callback runs only if a button is pressed.
        setCancelable(false)
        findViewById<TextView>(R.id.tt_cancel_reminder_message).text = message
        findViewById<TextView>(R.id.tt_cancel_reminder_open).setOnClickListener {
            dismiss()
            // With no Linsten set, either button only closes the dialog.
            linsten?.open()
        }
        findViewById<TextView>(R.id.tt_cancel_reminder_cancel).setOnClickListener {
            dismiss()
            linsten?.cancel()
        }
    }

    interface Linsten {
        fun open()
        fun cancel()
    }
}
