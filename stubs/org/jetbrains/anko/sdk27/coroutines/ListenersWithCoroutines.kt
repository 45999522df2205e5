// Small replacement for Anko's coroutine listener onCheckedChange, which no served registry has:
// calls the handler with the group and the id of the newly checked button on every change.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.RadioGroup

fun RadioGroup.onCheckedChange(handler: (RadioGroup, Int) -> Unit) {
    setOnCheckedChangeListener { group, checkedId -> handler(group, checkedId) }
}
