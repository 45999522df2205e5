/*
 * Shows short toasts through the application context, so callers need no activity.
 */
package com.dormevo.calculator.dawdler.util

import android.widget.Toast
import com.dormevo.calculator.dawdler.app.LRMyApplication

object ToastUtils {
    fun showShort(msg: String) {
        Toast.makeText(LRMyApplication.instance, msg, Toast.LENGTH_SHORT).show()
    }
}
