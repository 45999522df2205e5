/*
 * Reads height in centimetres and weight in kilograms, and shows the input hint when either one
 * does not parse.
 */
package com.dormevo.calculator.dawdler.ui.convert.bmi

import android.os.Bundle
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_bmi_calculator.*

/** BMI = weight (kg) / height (m)², with the Chinese adult bands. */
class BMICalculatorActivity : BaseActivity() {

    override fun setZsLayoutId(): Int {
        return R.layout.activity_bmi_calculator
    }

    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        bmi_btn_calc.setOnClickListener {
            val height = bmi_et_height.text.toString().toDoubleOrNull()
            val weight = bmi_et_weight.text.toString().toDoubleOrNull()
            if (height == null || weight == null) {
                bmi_tv_result.setText(R.string.convert_input_hint)
                return@setOnClickListener
            }
            // Evaluated left to right, this is height² / 10000, which turns centimetres into
            // square metres: 170 cm and 65 kg give 65 / 2.89 ≈ 22.5.
            val bmi = weight / (height / 100 * height / 100)
            // Bands are checked from the lowest up, so each limit is exclusive: 22.5 falls in 正常,
            // and exactly 24 falls in 超重.
            val band = when {
                bmi < 18.5 -> "偏瘦"
                bmi < 24 -> "正常"
                bmi < 28 -> "超重"
                else -> "肥胖"
            }
            bmi_tv_result.text = "BMI %.1f %s".format(bmi, band)
        }
    }
}
