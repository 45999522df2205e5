package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dormevo.calculator.dawdler.R

/** A due birthday or commemoration day: its title and a button that closes it. */
class RemindDialog(activity: Activity?, private val title: String) :
    Dialog(activity!!, R.style.CustomDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_remind)
        findViewById<TextView>(R.id.remind_title).text = title
        findViewById<TextView>(R.id.remind_close).setOnClickListener { dismiss() }
    }
}
