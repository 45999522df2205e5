/*
 * The spinner's position indexes both bases and names, so the two lists must keep the same length
 * and order.
 */
package com.dormevo.calculator.dawdler.ui.convert.base

import android.os.Bundle
import android.widget.ArrayAdapter
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_base_conversion.*

/** Reads a whole number in the chosen base and shows it in bases 2, 8, 10 and 16. */
class BaseConversionActivity : BaseActivity() {

    private val bases = listOf(2, 8, 10, 16)
    private val names = listOf("二进制", "八进制", "十进制", "十六进制")

    override fun setZsLayoutId(): Int {
        return R.layout.activity_base_conversion
    }

    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        base_sp_base.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        // Position 2 makes decimal the default input base.
        base_sp_base.setSelection(2)
        base_btn_calc.setOnClickListener {
            // toLongOrNull with a radix returns null for empty text, digits outside the base or a
            // value beyond Long, and each of these shows the hint.
            val value = base_et_value.text.toString().toLongOrNull(bases[base_sp_base.selectedItemPosition])
            if (value == null) {
                base_tv_result.setText(R.string.convert_input_hint)
                return@setOnClickListener
            }
            // For "ff" in base 16, value is 255 and the lines read 11111111, 377, 255 and FF;
            // uppercase only changes hex letters.
            base_tv_result.text = bases.indices.joinToString("\n") {
                names[it] + ": " + value.toString(bases[it]).uppercase()
            }
        }
    }
}
