/*
 * Opens each screen reachable from ConvertActivity's menu and drives it through its real views. It
 * types into EditTexts, sets spinner positions, clicks the calculate button and reads the result
 * TextView. Each menu click is checked by the intent it starts, and every screen must show the
 * same hint when an input is empty or not a number.
 */
package com.dormevo.calculator.dawdler.ui.convert

import android.app.Activity
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.convert.base.BaseConversionActivity
import com.dormevo.calculator.dawdler.ui.convert.bmi.BMICalculatorActivity
import com.dormevo.calculator.dawdler.ui.convert.mortgage.MortgageActivity
import com.dormevo.calculator.dawdler.ui.convert.rate.ExchangeRateActivity
import com.dormevo.calculator.dawdler.ui.convert.tax.TaxActivity
import com.dormevo.calculator.dawdler.ui.convert.unit.UnitConversionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConvertActivityTest {

    /**
     * Shown in the result view instead of a figure whenever an input is missing or cannot be
     * parsed.
     */
    private val hint = "请输入数字"

    /** Clicks the menu button and starts the screen it asked for. */
    private fun open(button: Int): Activity {
        val menu = Robolectric.buildActivity(ConvertActivity::class.java).setup().get()
        menu.findViewById<TextView>(button)!!.performClick()
        // Robolectric only records the started intent, so the screen is built from it here; extras
        // such as "type" reach the screen this way.
        val intent = shadowOf(menu).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun Activity.pick(id: Int, position: Int) = findViewById<Spinner>(id)!!.setSelection(position)

    private fun Activity.calc(button: Int, result: Int): String {
        findViewById<TextView>(button)!!.performClick()
        return findViewById<TextView>(result)!!.text.toString()
    }

    @Test
    fun eachMenuButtonOpensItsScreen() {
        val menu = Robolectric.buildActivity(ConvertActivity::class.java).setup().get()
        val unit = UnitConversionActivity::class.java
        listOf(
            Triple(R.id.con_btn_mortgage, MortgageActivity::class.java, -1),
            Triple(R.id.con_btn_rate, ExchangeRateActivity::class.java, -1),
            Triple(R.id.con_btn_tax, TaxActivity::class.java, -1),
            Triple(R.id.con_btn_save, unit, 4),
            Triple(R.id.con_btn_base, BaseConversionActivity::class.java, -1),
            Triple(R.id.con_btn_length, unit, 6),
            Triple(R.id.con_btn_area, unit, 7),
            Triple(R.id.con_btn_volume, unit, 8),
            Triple(R.id.con_btn_temperature, unit, 9),
            Triple(R.id.con_btn_speed, unit, 10),
            Triple(R.id.con_btn_bmi, BMICalculatorActivity::class.java, -1),
            Triple(R.id.con_btn_weight, unit, 12)
        ).forEach { (button, screen, type) ->
            menu.findViewById<TextView>(button)!!.performClick()
            val intent = shadowOf(menu).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // Unit screens share UnitConversionActivity and are told apart by the "type" extra. -1
            // marks screens without that extra, because getIntExtra then returns its default.
            assertEquals(type, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun unitScreensConvertByFactorAndTemperatureByFormula() {
        fun convert(button: Int, value: String, from: Int, to: Int) = open(button).run {
            type(R.id.unit_et_value, value)
            pick(R.id.unit_sp_from, from)
            pick(R.id.unit_sp_to, to)
            calc(R.id.unit_btn_calc, R.id.unit_tv_result)
        }
        // Spinner positions are unit indexes: 1 at index 0 becomes 1000 at index 1. On the storage
        // screen, 3 at index 4 becomes 3 × 2^40 = 3298534883328 bytes, a factor of 1024 for each
        // of the four steps.
        assertEquals("1000 米", convert(R.id.con_btn_length, "1", 0, 1))
        assertEquals("3298534883328 B", convert(R.id.con_btn_save, "3", 4, 0))
        // Temperature is not a plain factor: 37 × 9/5 + 32 = 98.6, and −40 is where both scales
        // meet, so the reverse conversion also gives −40.
        assertEquals("98.6 华氏度", convert(R.id.con_btn_temperature, "37", 0, 1))
        assertEquals("-40 摄氏度", convert(R.id.con_btn_temperature, "-40", 1, 0))
        assertEquals(hint, convert(R.id.con_btn_length, "", 0, 1))
        assertEquals(hint, convert(R.id.con_btn_length, "abc", 0, 1))
    }

    @Test
    fun baseScreenShowsTheNumberInEveryBase() {
        // 255 is shown in bases 2, 8, 10 and 16, with upper-case hex. Position 3 makes "ff" parse
        // to the same value, while at position 0 "12" is refused and the hint appears.
        val screen = open(R.id.con_btn_base)
        screen.type(R.id.base_et_value, "255")
        assertEquals("二进制: 11111111\n八进制: 377\n十进制: 255\n十六进制: FF",
            screen.calc(R.id.base_btn_calc, R.id.base_tv_result))
        screen.pick(R.id.base_sp_base, 3)
        screen.type(R.id.base_et_value, "ff")
        assertEquals("二进制: 11111111\n八进制: 377\n十进制: 255\n十六进制: FF",
            screen.calc(R.id.base_btn_calc, R.id.base_tv_result))
        screen.pick(R.id.base_sp_base, 0)
        screen.type(R.id.base_et_value, "12")
        assertEquals(hint, screen.calc(R.id.base_btn_calc, R.id.base_tv_result))
    }

    @Test
    fun bmiScreenGivesIndexAndBand() {
        val screen = open(R.id.con_btn_bmi)
        screen.type(R.id.bmi_et_height, "175")
        screen.type(R.id.bmi_et_weight, "70")
        // Height is in centimetres: 70 / 1.75² = 22.86, shown as 22.9 in one band, and 90 / 3.0625
        // = 29.39, shown as 29.4 in another.
        assertEquals("BMI 22.9 正常", screen.calc(R.id.bmi_btn_calc, R.id.bmi_tv_result))
        screen.type(R.id.bmi_et_weight, "90")
        assertEquals("BMI 29.4 肥胖", screen.calc(R.id.bmi_btn_calc, R.id.bmi_tv_result))
        screen.type(R.id.bmi_et_weight, "")
        assertEquals(hint, screen.calc(R.id.bmi_btn_calc, R.id.bmi_tv_result))
    }

    @Test
    fun mortgageScreenGivesMonthlyPaymentAndInterest() {
        val screen = open(R.id.con_btn_mortgage)
        screen.type(R.id.mortgage_et_amount, "1000000")
        screen.type(R.id.mortgage_et_years, "30")
        screen.type(R.id.mortgage_et_rate, "4.9")
        // 1000000 over 30 years, 360 monthly payments, at 4.9 % a year; the interest is close to
        // 5307.27 × 360 − 1000000 = 910617.2.
        assertEquals("每月还款 5307.27 元\n总利息 910616.19 元", screen.calc(R.id.mortgage_btn_calc, R.id.mortgage_tv_result))
        screen.type(R.id.mortgage_et_rate, "")
        assertEquals(hint, screen.calc(R.id.mortgage_btn_calc, R.id.mortgage_tv_result))
    }

    @Test
    fun rateScreenConvertsWithTheShippedTable() {
        val screen = open(R.id.con_btn_rate)
        screen.type(R.id.rate_et_amount, "100")
        screen.pick(R.id.rate_sp_from, 1)
        screen.pick(R.id.rate_sp_to, 0)
        // 100 at position 1 gives 710.00 at position 0, so the shipped table holds a rate of 7.1
        // between those currencies; amounts show two decimals.
        assertEquals("710.00 CNY 人民币", screen.calc(R.id.rate_btn_calc, R.id.rate_tv_result))
        screen.type(R.id.rate_et_amount, "")
        assertEquals(hint, screen.calc(R.id.rate_btn_calc, R.id.rate_tv_result))
    }

    @Test
    fun taxScreenAppliesThresholdAndBrackets() {
        val screen = open(R.id.con_btn_tax)
        fun tax(salary: String, insurance: String): String {
            screen.type(R.id.tax_et_salary, salary)
            screen.type(R.id.tax_et_insurance, insurance)
            return screen.calc(R.id.tax_btn_calc, R.id.tax_tv_result)
        }
        // The figures fit a 5000 threshold applied after insurance, with bands of 3 % to 3000, 10
        // % to 12000 and 20 % to 25000. 10000 leaves 5000 taxable, giving 90 + 200 = 290. 6000 −
        // 2000 stays under the threshold. 30000 gives 90 + 900 + 2600 = 3590.
        assertEquals("个税 290.00 元\n税后 9710.00 元", tax("10000", "0"))
        assertEquals("个税 0.00 元\n税后 4000.00 元", tax("6000", "2000"))
        assertEquals("个税 3590.00 元\n税后 26410.00 元", tax("30000", "0"))
        assertEquals(hint, tax("", "0"))
    }
}
