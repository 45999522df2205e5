/*
 * Reads the table once, when the view is built. names and rates come from the same rows, so a
 * spinner position indexes both.
 */
package com.dormevo.calculator.dawdler.ui.convert.rate

import android.os.Bundle
import android.widget.ArrayAdapter
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_exchange_rate.*

/**
 * Converts an amount between currencies with the table shipped in res/raw/exchange_rates.txt:
 * one currency a line, "code name yuan-per-unit".
 */
class ExchangeRateActivity : BaseActivity() {

    override fun setZsLayoutId(): Int {
        return R.layout.activity_exchange_rate
    }

    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        val rows = resources.openRawResource(R.raw.exchange_rates).bufferedReader().use { it.readLines() }
            .filter { it.isNotBlank() }.map { it.split(" ") }
        val names = rows.map { it[0] + " " + it[1] }
        val rates = rows.map { it[2].toDouble() }
        rate_sp_from.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        rate_sp_to.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        // The target starts at the second row, so the two spinners differ by default.
        rate_sp_to.setSelection(1)
        rate_btn_calc.setOnClickListener {
            val amount = rate_et_amount.text.toString().toDoubleOrNull()
            if (amount == null) {
                rate_tv_result.setText(R.string.convert_input_hint)
                return@setOnClickListener
            }
            val to = rate_sp_to.selectedItemPosition
            // Converts through yuan: amount × the source's yuan-per-unit ÷ the target's. With
            // rates 7.2 and 1, an amount of 10 gives 72.00.
            rate_tv_result.text = "%.2f %s".format(amount * rates[rate_sp_from.selectedItemPosition] / rates[to], names[to])
        }
    }
}
