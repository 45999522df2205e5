package listeners.coroutines

import android.widget.RadioGroup

/** Calls listener with the group and the id of the newly checked button on every change. */
fun RadioGroup.collectChecked(listener: (RadioGroup, Int) -> Unit) {
    setOnCheckedChangeListener { group, checkedId -> listener(group, checkedId) }
}
