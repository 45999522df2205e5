/*
 * Reads the loan amount, the term in years and the annual percentage rate, and prints the monthly
 * payment and the total interest over the term.
 */
package com.dormevo.calculator.dawdler.ui.convert.mortgage

import android.os.Bundle
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_mortgage.*

/**
 * Equal monthly instalments: payment = P·r·(1+r)^n / ((1+r)^n − 1), r the monthly rate, n months
 * (P / n when r is 0).
 */
class MortgageActivity : BaseActivity() {

    override fun setZsLayoutId(): Int {
        return R.layout.activity_mortgage
    }

    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        mortgage_btn_calc.setOnClickListener {
            val amount = mortgage_et_amount.text.toString().toDoubleOrNull()
            val years = mortgage_et_years.text.toString().toDoubleOrNull()
            val rate = mortgage_et_rate.text.toString().toDoubleOrNull()
            if (amount == null || years == null || rate == null) {
                mortgage_tv_result.setText(R.string.convert_input_hint)
                return@setOnClickListener
            }
            // Annual percent to a monthly fraction: 4.8 becomes 0.004.
            val r = rate / 100 / 12
            val n = years * 12
            val growth = Math.pow(1 + r, n)
            // With r at 0 the formula's denominator growth − 1 is zero, which is why the plain
            // split is used. Example: 10000 at 12% for 1 year gives r 0.01, n 12, growth ≈ 1.1268,
            // a monthly payment ≈ 888.49 and interest ≈ 661.85.
            val monthly = if (r == 0.0) amount / n else amount * r * growth / (growth - 1)
            mortgage_tv_result.text = "每月还款 %.2f 元\n总利息 %.2f 元".format(monthly, monthly * n - amount)
        }
    }
}
