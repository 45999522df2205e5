/*
 * Lets the user edit a remark and returns the text to the launching activity as a result.
 * actionStart stores the starting text in a companion field before launching, and initViewZs reads
 * it to fill the editor and the counter. A text watcher keeps the counter current, and the confirm
 * title returns the text under "remarkString" with RESULT_OK; leaving any other way returns no
 * data.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil

class RemarksSettingActivity : BaseActivity() {


    override fun setZsLayoutId(): Int {
        return R.layout.activity_remarks_setting
    }

    override fun initZsData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initViewZs(savedInstanceState: Bundle?) {
        val remarks_setting_rl_top = findViewById<RelativeLayout>(R.id.remarks_setting_rl_top)
        StatusBarUtil.setPaddingSmart(this, remarks_setting_rl_top)
        StatusBarUtil.darkMode(this, true)

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarkString)
        // The counter is the length followed by a fixed "/30", so a starting remark of "abc" shows
        // "3/30".
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = remarkString.length.toString() + "/30"

        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener { finish() }
        val llRightTitle = findViewById<TextView>(R.id.remarks_setting_right_title)
        RxUtils.doubleClick(llRightTitle,
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    val intent = Intent()
                    // The editor is read at click time, so the text sent back is what is typed
                    // then, not the starting value.
                    intent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so deleting one character of "abcd" moves the counter
                // from "4/30" to "3/30".
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = s?.length.toString() + "/30"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }

    companion object {
        /**
         * Shared by all instances and kept between launches, so it holds the last value given to
         * actionStart.
         */
        private var remarkString: String = ""

        fun actionStart(activity: Activity, requestCode: Int, remarks: String) {
            remarkString = remarks
            val intent = Intent(activity, RemarksSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
