/*
 * Serves as a menu screen that sends the user to calculator and conversion screens. Each button is
 * wired in initViewZs through RxUtils.doubleClick. The mortgage, rate and tax buttons start their
 * activities directly. The other buttons pass a type number from 4 to 12 to toConvertDialog, which
 * records it in mType and then lets toConvertActivity pick the target screen.
 */
package com.dormevo.calculator.dawdler.ui.convert

import android.content.Intent
import android.os.Bundle
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.convert.base.BaseConversionActivity
import com.dormevo.calculator.dawdler.ui.convert.bmi.BMICalculatorActivity
import com.dormevo.calculator.dawdler.ui.convert.mortgage.MortgageActivity
import com.dormevo.calculator.dawdler.ui.convert.rate.ExchangeRateActivity
import com.dormevo.calculator.dawdler.ui.convert.tax.TaxActivity
import com.dormevo.calculator.dawdler.ui.convert.unit.UnitConversionActivity
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_convert.*
import org.jetbrains.anko.startActivity

class ConvertActivity : BaseActivity() {

    /**
     * Holds the type most recently passed to toConvertDialog. It stays 0 until one of the numbered
     * buttons is tapped; the mortgage, rate and tax buttons leave it unchanged.
     */
    var mType = 0

    /**
     * Supplies the layout that holds rl_convert_top, iv_back and the con_btn_* views referenced
     * through the synthetic import in initViewZs.
     */
    override fun setZsLayoutId(): Int {
        return R.layout.activity_convert
    }

    // Types 5 and 11 have their own screens; all other types use the unit conversion screen
    private fun toConvertActivity(type: Int) {
        when (type) {
            5 -> {
                startActivity<BaseConversionActivity>()
            }
            11 -> {
                startActivity<BMICalculatorActivity>()
            }
            else -> {
                // For example, the length button passes 6, so UnitConversionActivity receives the
                // extra "type" = 6. Type 4 from con_btn_save also falls through to this branch.
                startActivity(Intent(this, UnitConversionActivity::class.java).putExtra("type", type))
            }
        }
    }

    private fun toConvertDialog(type: Int) {
        // Stores the type before launching, so mType already matches the requested screen when the
        // activity starts.
        mType = type
        toConvertActivity(type)
    }

    /**
     * Nothing is loaded here; all setup happens in initViewZs.
     */
    override fun initZsData() {

    }

    override fun initViewZs(savedInstanceState: Bundle?) {

        StatusBarUtil.setPaddingSmart(this, rl_convert_top)
        iv_back.setOnClickListener { finish() }
        RxUtils.doubleClick(con_btn_mortgage, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Uses the qualified this@ConvertActivity because inside the anonymous OnEvent
                // object a plain this refers to that object, not the activity.
                this@ConvertActivity.startActivity<MortgageActivity>()
            }

        })
        RxUtils.doubleClick(con_btn_rate, object : RxUtils.OnEvent {
            override fun onEventClick() {
                this@ConvertActivity.startActivity<ExchangeRateActivity>()
            }

        })
        RxUtils.doubleClick(con_btn_tax, object : RxUtils.OnEvent {
            override fun onEventClick() {
                this@ConvertActivity.startActivity<TaxActivity>()
            }

        })
        RxUtils.doubleClick(con_btn_save, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The con_btn_save button has no dedicated case in toConvertActivity, so it opens
                // the unit conversion screen with type 4.
                toConvertDialog(4)
            }

        })
        RxUtils.doubleClick(con_btn_base, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(5)
            }

        })
        RxUtils.doubleClick(con_btn_length, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(6)
            }

        })
        RxUtils.doubleClick(con_btn_area, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(7)
            }

        })
        RxUtils.doubleClick(con_btn_volume, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(8)
            }

        })
        RxUtils.doubleClick(con_btn_temperature, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(9)
            }

        })
        RxUtils.doubleClick(con_btn_speed, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(10)
            }

        })
        RxUtils.doubleClick(con_btn_bmi, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(11)
            }

        })
        // Weight is the last type (12) and goes to the unit conversion screen like types 6 to 10.
        RxUtils.doubleClick(con_btn_weight, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toConvertDialog(12)
            }

        })
    }
}
