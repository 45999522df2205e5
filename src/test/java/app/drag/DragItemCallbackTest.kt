/*
 * Drives an ItemTouchHelper built on DragItemCallback over a real RecyclerView whose
 * BaseQuickAdapter has one header view ahead of six strings. Touch events go to the list while
 * startDrag and startSwipe hand the helper a holder. The main looper is then idled so the drop and
 * swipe animations finish before the adapter's data and view tags are checked.
 */
package app.drag

import android.app.Activity
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.adapter.base.module.DragModule
import com.chad.library.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DragItemCallbackTest {
    private class Items(data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, data) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(android.R.id.text1, item)
        }
    }

    @Test
    fun dragMovesSwipeDropsReservedTypesRefused() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = Items(mutableListOf("a", "b", "c", "d", "e", "f"))
        // The header takes adapter position 0, so data index i sits at adapter position i + 1
        // throughout the test.
        adapter.addHeaderView(TextView(activity).apply { text = "header" })
        rv.adapter = adapter
        activity.setContentView(rv)
        val callback = DragItemCallback(DragModule(adapter))
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(rv)
        ShadowLooper.idleMainLooper()
        var time = 0L
        // Every event shares down time 0 and is stamped 10 ms after the previous one, so the
        // helper sees a single ordered gesture.
        fun touch(action: Int, x: Float, y: Float) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))
            time += 10
        }
        fun holder(position: Int) = rv.findViewHolderForAdapterPosition(position)!!

        // "b" (data index 1, after the header) is dragged down onto "e" (index 4).
        val b = holder(2)
        val y = b.itemView.top + b.itemView.height / 2f
        touch(MotionEvent.ACTION_DOWN, 10f, y)
        helper.startDrag(b)
        // 3.5 item heights below the centre of "b" lies inside "e", three rows further down, so
        // "b" lands after "e" and the rows between shift up.
        repeat(2) { touch(MotionEvent.ACTION_MOVE, 10f, y + 3.5f * b.itemView.height) }
        assertEquals(listOf("a", "c", "d", "e", "b", "f"), adapter.data)
        // The tag is set by hand before the release, so the next assert shows that ending the drag
        // sets it back to false.
        b.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, true)
        touch(MotionEvent.ACTION_UP, 10f, y + 3.5f * b.itemView.height)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(false, b.itemView.getTag(R.id.BaseQuickAdapter_dragging_support))

        val header = holder(0)
        // The header gets no drag or swipe flags, and a move onto it is refused.
        assertEquals(0, callback.getMovementFlags(rv, header))
        assertFalse(callback.onMove(rv, holder(1), header))

        // "a" is swiped away to the end.
        val a = holder(1)
        val ay = a.itemView.top + a.itemView.height / 2f
        touch(MotionEvent.ACTION_DOWN, 10f, ay)
        helper.startSwipe(a)
        // A drag to 90 % of the list's width, well past half of it, and a release remove "a"; the
        // rest keep the order the drag left them in.
        repeat(2) { touch(MotionEvent.ACTION_MOVE, rv.width * 0.9f, ay) }
        touch(MotionEvent.ACTION_UP, rv.width * 0.9f, ay)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("c", "d", "e", "b", "f"), adapter.data)

        // A swiped item follows the finger.
        val c = holder(1)
        // onChildDraw is called directly with dX 40 and isCurrentlyActive true, so a swipe offset
        // must show up as the item's translationX.
        callback.onChildDraw(Canvas(), rv, c, 40f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        assertEquals(40f, c.itemView.translationX, 0f)
    }
}
