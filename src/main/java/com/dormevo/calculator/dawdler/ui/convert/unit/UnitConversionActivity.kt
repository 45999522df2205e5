/*
 * One screen serves every kind in UNITS. The extra picks the title and the unit list, and both
 * spinners list the same units, so a position indexes units and names alike. Linear kinds convert
 * through the base unit. Temperature, whose sizes go unused, converts through Celsius.
 */
package com.dormevo.calculator.dawdler.ui.convert.unit

import android.os.Bundle
import android.widget.ArrayAdapter
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_unit_conversion.*
import java.math.BigDecimal
import java.math.MathContext

/**
 * Converts a value between two units of the kind given by the extra "type" (ConvertActivity's
 * button code): by each unit's size in the kind's base unit, temperature by its formulas.
 */
class UnitConversionActivity : BaseActivity() {

    override fun setZsLayoutId(): Int {
        return R.layout.activity_unit_conversion
    }

    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {
        val type = intent.getIntExtra("type", 0)
        // getValue requires type to be a key of UNITS.
        val (title, units) = UNITS.getValue(type)
        unit_tv_title.text = title
        val names = units.map { it.first }
        unit_sp_from.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        unit_sp_to.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        unit_sp_to.setSelection(1)
        unit_btn_calc.setOnClickListener {
            val value = unit_et_value.text.toString().toDoubleOrNull()
            if (value == null) {
                unit_tv_result.setText(R.string.convert_input_hint)
                return@setOnClickListener
            }
            val from = unit_sp_from.selectedItemPosition
            val to = unit_sp_to.selectedItemPosition
            val result = if (type == 9) {
                fromCelsius(toCelsius(value, from), to)
            } else {
                // Scales into the base unit and out again: 5 千米 to 米 is 5 × 1000 / 1 = 5000.
                value * units[from].second / units[to].second
            }
            // Rounding to 15 significant digits removes binary noise, so 1 英尺 to 米 prints 0.3048
            // and not a long expansion. toPlainString keeps a stripped 1000 from showing as 1E+3.
            unit_tv_result.text = BigDecimal(result).round(MathContext(15)).stripTrailingZeros().toPlainString() + " " + names[to]
        }
    }

    /**
     * The indices follow the temperature list: 0 is Celsius, 1 is Fahrenheit and anything else is
     * Kelvin. For example, 212 °F gives 100.
     */
    private fun toCelsius(value: Double, unit: Int) = when (unit) {
        0 -> value
        1 -> (value - 32) * 5 / 9
        else -> value - 273.15
    }

    /**
     * The inverse of toCelsius with the same indices: 100 °C to index 2 gives 373.15.
     */
    private fun fromCelsius(celsius: Double, unit: Int) = when (unit) {
        0 -> celsius
        1 -> celsius * 9 / 5 + 32
        else -> celsius + 273.15
    }

    companion object {
        /**
         * Storage units step by 1024, so MB is 1024 × 1024 B.
         */
        private const val KB = 1024.0

        /** Per type: the title and the units with their size in the base unit (unused for temperature). */
        private val UNITS = mapOf(
            4 to ("存储" to listOf("B" to 1.0, "KB" to KB, "MB" to KB * KB, "GB" to KB * KB * KB, "TB" to KB * KB * KB * KB)),
            6 to ("长度" to listOf("千米" to 1000.0, "米" to 1.0, "厘米" to 0.01, "毫米" to 0.001, "英里" to 1609.344, "英尺" to 0.3048)),
            7 to ("面积" to listOf("平方千米" to 1e6, "公顷" to 1e4, "亩" to 1e4 / 15, "平方米" to 1.0, "平方厘米" to 1e-4)),
            8 to ("体积" to listOf("立方米" to 1.0, "升" to 1e-3, "毫升" to 1e-6)),
            9 to ("温度" to listOf("摄氏度" to 0.0, "华氏度" to 0.0, "开尔文" to 0.0)),
            10 to ("速度" to listOf("米/秒" to 1.0, "千米/时" to 1 / 3.6, "英里/时" to 0.44704)),
            12 to ("重量" to listOf("吨" to 1000.0, "千克" to 1.0, "斤" to 0.5, "克" to 0.001))
        )
    }
}
