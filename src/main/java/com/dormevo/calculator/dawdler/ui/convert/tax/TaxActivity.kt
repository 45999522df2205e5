package com.dormevo.calculator.dawdler.ui.convert.tax

import android.os.Bundle
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_tax.*

/**
 * Monthly individual income tax: (salary − social insurance − 5000) taxed by the progressive
 * monthly brackets (rate and quick deduction), and the pay left after both.
 */
class TaxActivity : BaseActivity() {

    /** Upper bound of each bracket's taxable income, its rate and its quick deduction. */
    private val brackets = listOf(
        Triple(3000.0, 0.03, 0.0),
        Triple(12000.0, 0.10, 210.0),
        Triple(25000.0, 0.20, 1410.0),
        Triple(35000.0, 0.25, 2660.0),
        Triple(55000.0, 0.30, 4410.0),
        Triple(80000.0, 0.35, 7160.0),
        Triple(Double.MAX_VALUE, 0.45, 15160.0)
    )

    override fun setZsLayoutId(): Int {
        return R.layout.activity_tax
    }

    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        tax_btn_calc.setOnClickListener {
            val salary = tax_et_salary.text.toString().toDoubleOrNull()
            val insurance = tax_et_insurance.text.toString().toDoubleOrNull()
            if (salary == null || insurance == null) {
                tax_tv_result.setText(R.string.convert_input_hint)
                return@setOnClickListener
            }
            val taxable = salary - insurance - 5000
            val tax = if (taxable <= 0) 0.0 else brackets.first { taxable <= it.first }.let { taxable * it.second - it.third }
            tax_tv_result.text = "个税 %.2f 元\n税后 %.2f 元".format(tax, salary - insurance - tax)
        }
    }
}
