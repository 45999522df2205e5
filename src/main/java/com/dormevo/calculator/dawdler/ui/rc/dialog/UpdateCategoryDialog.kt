/*
 * Reuses the custom-category layout to edit bean.data. A live counter shows the name's length
 * against 10. A non-blank trimmed name is written into the bean, which goes to the listener before
 * the dialog closes; a blank one shows a toast and the dialog stays open.
 */
package com.dormevo.calculator.dawdler.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.CategorySettingBean
import com.dormevo.calculator.dawdler.util.ToastUtils

/**
 * Renames a custom category: the bean comes back through sure() with its new name. An empty name
 * is refused as in CustomCategoryDialog.
 */
class UpdateCategoryDialog(activity: Activity, private val bean: CategorySettingBean) :
    Dialog(activity, R.style.CustomDialogStyle) {
    var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category_layout)
        // Neither an outside tap nor back closes it; only the two buttons do.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val nickName = findViewById<EditText>(R.id.custom_category_input_nickname)
        val nickNameQuantity = findViewById<TextView>(R.id.custom_category_input_nickname_quantity)
        nickName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This counts characters for display; the 10 is only shown here and nothing in
                // this method enforces it.
                nickNameQuantity.text = s.toString().length.toString() + "/" + 10
            }
        })
        // The text is set after the watcher is added, so the counter shows the old name's length
        // from the start.
        nickName.setText(bean.data)
        findViewById<View>(R.id.custom_category_select_bt_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.custom_category_select_bt_sure).setOnClickListener {
            // Trimming means a name of only spaces counts as empty and is refused.
            val trim = nickName.text.toString().trim()
            if (!TextUtils.isEmpty(trim)) {
                // The bean passed in is changed in place, so the caller's object holds the new
                // name even before sure() returns.
                bean.data = trim
                listener?.sure(bean)
                dismiss()
            } else {
                ToastUtils.showShort("请输入类别")
            }
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(category: CategorySettingBean)
    }
}
