// Small replacement for Anko's startActivity<T>(), which no served registry has in a version
// this build can use: starts the activity class T from any Context (an Activity included).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
