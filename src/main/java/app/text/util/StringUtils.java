/*
 * Stateless static helpers that build strings, write error logs, format text into TextViews, do
 * BigDecimal arithmetic and register sounds. Helpers that take a StringBuilder append to the
 * caller's builder, and most of them then return its entire contents, including any text that was
 * already there. Several helpers first pass a value to a Kotlin null check, which uses the given
 * string as the name in the failure message.
 */
package app.text.util;

import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.calculator.dawdler.app.LRMyApplication;
import com.umeng.commonsdk.debug.UMLogUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import kotlin.jvm.internal.Intrinsics;

public class StringUtils {
    /**
     * StringBuilder appends a null String as "null", so nothing here throws on null text.
     */
    public static StringBuilder joinToBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /**
     * The throwable's toString is joined to msg with no separator, and no stack trace is logged.
     */
    public static void logError(String msg, Throwable t, String tag) {
        Log.e(tag, msg + t);
    }

    /**
     * The returned text includes anything sb held before the call.
     */
    public static String appendAndGet(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static void logException(String msg, Exception e, String tag) {
        Log.e(tag, msg + e);
    }

    /**
     * Offset suits zero-based fields: Calendar.MONTH for March is 2, plus offset 1 with delim '-'
     * appends "3-".
     */
    public static void appendField(Calendar cal, int field, int offset, StringBuilder sb, char delim) {
        sb.append(cal.get(field) + offset);
        sb.append(delim);
    }

    public static String appendIntAndGet(StringBuilder sb, int val, String suffix) {
        sb.append(val);
        sb.append(suffix);
        return sb.toString();
    }

    public static String wrapInt(String before, int val, String after) {
        return before + val + after;
    }

    public static String concat3Strings(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Arrays.copyOf cuts args to count or pads them with nulls, so a count past args.length passes
     * null arguments to the format; the format string must not need more arguments than count.
     */
    public static void formatToView(Object[] args, int count, String fmt, String tag, TextView view) {
        String text = String.format(fmt, Arrays.copyOf(args, count));
        Intrinsics.checkNotNullExpressionValue(text, tag);
        view.setText(text);
    }

    public static void appendFieldPlain(Calendar cal, int field, StringBuilder sb, String suffix) {
        sb.append(cal.get(field));
        sb.append(suffix);
    }

    /**
     * The divisor is parsed from text, so a malformed string throws NumberFormatException and "0"
     * throws ArithmeticException; for example, dividing 10 by "3" at scale 2 with half-up rounding
     * gives 3.33.
     */
    public static BigDecimal divide(String divisor, BigDecimal value, int scale, int roundingMode) {
        BigDecimal divisorBig = new BigDecimal(divisor);
        return value.divide(divisorBig, scale, roundingMode);
    }

    /**
     * Rebases and rescales linearly: val 5, offset 2, scale 3 and result 1 give (5 - 2) * 3 + 1 =
     * 10.
     */
    public static float scaleOffset(float val, float offset, float scale, float result) {
        return (val - offset) * scale + result;
    }

    public static String concat2(String a, String b) {
        return a + b;
    }

    /**
     * Fails before loading if pool is null; the sound ID from load is stored under key in the raw
     * map.
     */
    public static void loadSound(SoundPool pool, LRMyApplication app, int resId, int priority, Map map, String key) {
        Intrinsics.checkNotNull(pool);
        int soundId = pool.load(app, resId, priority);
        map.put(key, soundId);
    }

    public static StringBuilder joinAll(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /**
     * Appends whatever makeUrl returns for msg, then returns the whole builder.
     */
    public static String logMessage(String msg, StringBuilder sb) {
        sb.append(UMLogUtils.makeUrl(msg));
        return sb.toString();
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static StringBuilder builder3(String a, int value, String c) {
        return new StringBuilder().append(a).append(value).append(c);
    }

    /**
     * The view is only checked for null, with label as its name; the new builder starts with
     * field.
     */
    public static StringBuilder recordAndBuild(TextView view, String label, String field) {
        Intrinsics.checkNotNullExpressionValue(view, label);
        StringBuilder sb = new StringBuilder();
        sb.append(field);
        return sb;
    }

    public static String recordAndGetText(TextView view, String label) {
        Intrinsics.checkNotNullExpressionValue(view, label);
        return view.getText().toString();
    }

    /**
     * The simple name is written twice around sep: for String.class with sep "." and an empty
     * suffix, this appends "String.String".
     */
    public static String appendSimpleNames(Class cls, StringBuilder sb, String sep, String suffix) {
        sb.append(cls.getSimpleName());
        sb.append(sep);
        sb.append(cls.getSimpleName());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Same as appendFieldPlain, but with a char delimiter and no offset.
     */
    public static void appendField3(Calendar cal, int field, StringBuilder sb, char delim) {
        sb.append(cal.get(field));
        sb.append(delim);
    }

    /**
     * Exact product with no rounding; the result's scale is the sum of both scales, so "1.5" times
     * 2.00 gives 3.000.
     */
    public static BigDecimal multiply(String multiplier, BigDecimal value) {
        BigDecimal multiplierBig = new BigDecimal(multiplier);
        return value.multiply(multiplierBig);
    }

    /**
     * Returns a fresh, empty builder; text serves only as the name in the null-check failure.
     */
    public static StringBuilder recordToBuilder(TextView view, String text) {
        Intrinsics.checkNotNullExpressionValue(view, text);
        return new StringBuilder();
    }

    public static String appendLabel(RecyclerView view, StringBuilder sb) {
        // Builds a one-line description of the list, its adapter, layout manager and context,
        // starting with a space.
        sb.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return sb.toString();
    }

    public static StringBuilder toBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static String concatFragment(String prefix, Fragment f, String suffix) {
        return prefix + f + suffix;
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder sb, String text) {
        sb.append(parser.getPositionDescription());
        sb.append(text);
        return sb.toString();
    }

    /**
     * The whole builder, including text it held before the call, is logged at error level.
     */
    public static void logBuilder(StringBuilder sb, char prefix, String suffix, String tag) {
        sb.append(prefix);
        sb.append(suffix);
        Log.e(tag, sb.toString());
    }
}
