/*
 * Checks StringUtils' numeric, formatting and naming helpers against fixed expected values, then
 * the two that write into or describe views, with a Robolectric activity as their context.
 */
package app.text.util

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.MissingFormatArgumentException

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {
    @Test
    fun helpersGiveWhatTheirCommentsSay() {
        // The string is the divisor: 10 / 3 = 3.333…, kept to 2 places with half-up rounding,
        // gives 3.33. A zero divisor throws ArithmeticException, and a non-numeric string throws
        // NumberFormatException.
        assertEquals(BigDecimal("3.33"), StringUtils.divide("3", BigDecimal.TEN, 2, BigDecimal.ROUND_HALF_UP))
        assertThrows(ArithmeticException::class.java) { StringUtils.divide("0", BigDecimal.TEN, 2, 0) }
        assertThrows(NumberFormatException::class.java) { StringUtils.divide("x", BigDecimal.TEN, 2, 0) }
        assertEquals(BigDecimal("3.375"), StringUtils.multiply("2.25", BigDecimal("1.5")))
        assertEquals(11f, StringUtils.scaleOffset(5f, 1f, 2f, 3f), 0f)
        assertEquals(">String#String!", StringUtils.appendSimpleNames(String::class.java, StringBuilder(">"), "#", "!"))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TextView(activity)
        // Only the first 2 array entries are formatted, so "unused" is ignored. With a count of 1
        // the %d has no argument and formatting throws.
        StringUtils.formatToView(arrayOf("a", 1, "unused"), 2, "%s-%d", "text", view)
        assertEquals("a-1", view.text.toString())
        assertThrows(MissingFormatArgumentException::class.java) {
            StringUtils.formatToView(arrayOf("a", 1), 1, "%s-%d", "text", view)
        }

        val list = RecyclerView(activity)
        assertEquals("> $list, adapter:null, layout:null, context:$activity",
            StringUtils.appendLabel(list, StringBuilder(">")))
    }
}
