/*
 * Collects a category name in a centered, non-cancelable dialog and hands the trimmed text to
 * OnSelectButtonListener.sure. A TextWatcher on the input strips spaces as they are typed and
 * refreshes a length counter. On confirm the text is trimmed. Empty input gets a toast and the
 * dialog stays open; otherwise the listener is called and the dialog closes.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.util.ToastUtils

/**
 * context is force-unwrapped, so a null context throws when the dialog is constructed.
 */
class CustomCategoryDialog(context: Context?) : Dialog(context!!, R.style.CustomDialogStyle) {
    var listener: OnSelectButtonListener? = null
    private var nickName: EditText? = null
    private var nickNameQuantity: TextView? = null

    private fun initView() {
        nickName = findViewById(R.id.custom_category_input_nickname)
        nickNameQuantity = findViewById(R.id.custom_category_input_nickname_quantity)
        findViewById<View>(R.id.custom_category_select_bt_cancel).setOnClickListener(
            ClickListener()
        )
        findViewById<View>(R.id.custom_category_select_bt_sure).setOnClickListener(
            ClickListener()
        )
        if (nickName != null) {
            nickName!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Splitting on " " and joining the pieces removes every space. setText
                    // re-enters this watcher, but the new text has no space, so it stops there.
                    // The cursor returns to start: typing a space after "abc" gives start 3, which
                    // leaves the cursor after "c".
                    if (s.toString().contains(" ")) {
                        val strings = s?.toString()?.split(" ")
                        val buffer = StringBuffer()
                        for (i in 0 until strings?.size!!) {
                            buffer.append(strings[i])
                        }
                        nickName?.setText(buffer.toString())
                        nickName?.setSelection(start)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    if (nickNameQuantity != null) {
                        // Shows the current length over 10, e.g. "4/10"; this code only displays
                        // the 10 and does not cut the text.
                        nickNameQuantity!!.text = s.toString().length.toString() + "/" + 10
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category_layout)

        // Only the two buttons can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val dialogWindow: Window = window!!
        val lp = dialogWindow.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    /**
     * 确认类别的回调
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_category_select_bt_cancel -> {
                    dismiss()
                }
                R.id.custom_category_select_bt_sure -> {
                    val s = findViewById<EditText>(R.id.custom_category_input_nickname).text.toString()
                    // Only spaces are stripped while typing, so trim also removes other leading or
                    // trailing whitespace such as tabs or newlines.
                    val trim = s.trim()

                    // Blank input keeps the dialog open and shows a toast asking for a category.
                    if (!TextUtils.isEmpty(trim)) {
                        if (listener != null) {
                            listener!!.sure(trim)
                        }
                        // Dismisses even when no listener is set.
                        dismiss()
                    } else {
                        ToastUtils.showShort("请输入类别")
                    }
                }
            }
        }
    }

    // 回调函数，用于在Dialog的按钮被点击的时候调用
    interface OnSelectButtonListener {
        /**
         * Receives the trimmed, non-empty text.
         */
        fun sure(nickName: String)
    }
}
