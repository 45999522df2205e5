/*
 * Wires drag-to-reorder and swipe-to-remove into a RecyclerView through ItemTouchHelper, for items
 * managed by a DragModule. getMovementFlags and isDragDisabled decide which rows can move at all.
 * onMove allows a move only when the view types match, which makes the helper call onMoved.
 * onMoved then reorders the DragModule's item data and notifies the adapter, and onSwiped removes
 * the swiped row from its binding adapter. clearView resets the per-view dragging and swiping tags
 * once a gesture ends.
 */
package app.drag;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collections;

import app.ui.recycler.adapter.base.module.DragModule;

import kotlin.jvm.internal.Intrinsics;

/**
 * Drag and swipe callback for DragModule items. Reserved view types are excluded from both. An item
 * moves only over items of its own view type; a swiped item is removed from its adapter's data.
 */
public class DragItemCallback extends ItemTouchHelper.Callback {
    public float swipeThreshold = 0.1f;
    public float dragThreshold = 0.7f;
    /**
     * 15 is UP|DOWN|LEFT|RIGHT (1|2|4|8), so items can be dragged in all four directions; both
     * flag fields are read on every getMovementFlags call, so changing them takes effect on the
     * next gesture.
     */
    public int dragFlags = 15;
    public int swipeFlags = ItemTouchHelper.END;
    /**
     * May be null; onMoved then leaves the data untouched.
     */
    public DragModule adapter;

    public DragItemCallback(DragModule adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Reserved header, footer, load-more and empty rows get 0, so the helper never starts a
        // drag or swipe on them.
        if (isDragDisabled(viewHolder)) return 0;

        // ItemTouchHelper reads bits 0-7 as idle, 8-15 as swipe and 16-23 as drag; with the
        // defaults (drag 15, swipe END = 32) the result is 0xF0000 | 0x2000 | 0x2F = 991279.
        int flags = 0;
        flags |= dragFlags << 16;
        flags |= (swipeFlags | dragFlags) << 0;
        flags |= swipeFlags << 8;
        return flags;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning true is what triggers onMoved.
        return viewHolder.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        BaseQuickAdapter<?, ?> bindingAdapter = (BaseQuickAdapter<?, ?>) viewHolder.getBindingAdapter();
        // The binding position counts header rows, so they are subtracted to get the data index:
        // with one header, position 3 removes data item 2; the cast fails unless the binding
        // adapter is a BaseQuickAdapter.
        bindingAdapter.removeAt(viewHolder.getBindingAdapterPosition() - bindingAdapter.getHeaderLayoutCount());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (isDragDisabled(viewHolder)) return;

        Object dragSupport = viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support);
        // The tag is unboxed as a Boolean, so a non-Boolean tag throws ClassCastException;
        // resetting it to false clears the flag once the gesture has finished.
        if (dragSupport != null && (boolean)dragSupport) {
            if (adapter != null) {
                Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            }
            viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, false);
        }

        Object swipeSupport = viewHolder.itemView.getTag(R.id.BaseQuickAdapter_swiping_support);
        if (swipeSupport != null && (boolean)swipeSupport) {
            if (adapter != null) {
                Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            }
            viewHolder.itemView.setTag(R.id.BaseQuickAdapter_swiping_support, false);
        }
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos,
                        RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        if (adapter == null) return;

        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(target, "target");
        // Converts holders to data indices; if either is out of range, nothing is swapped or
        // notified, though super.onMoved has already run.
        int fromIndex = adapter.getViewHolderPosition(source);
        int toIndex = adapter.getViewHolderPosition(target);
        if (adapter.inRange(fromIndex) && adapter.inRange(toIndex)) {
            // Adjacent swaps carry the item one step at a time: moving 1 to 4 swaps (1,2), (2,3),
            // (3,4), so it lands at 4 and items 2 to 4 each shift up by one.
            if (fromIndex < toIndex) {
                for (int i = fromIndex; i < toIndex; i++) {
                    Collections.swap(adapter.itemAdapter.getData(), i, i + 1);
                }
            } else {
                // The mirror case: moving 4 to 1 swaps (4,3), (3,2), (2,1).
                for (int i = fromIndex; i >= toIndex + 1; i--) {
                    Collections.swap(adapter.itemAdapter.getData(), i, i - 1);
                }
            }
            // The swaps use data indices, but the notification uses adapter positions, which
            // include any header rows.
            adapter.itemAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && !isDragDisabled(viewHolder)) {
            View content = viewHolder.itemView;
            // clip the canvas to the area the item has moved across
            canvas.save();
            // A positive dX means the row moved right, so the exposed strip runs from the left
            // edge: left 0, dX 120 gives 0 to 120; otherwise it is measured back from the right
            // edge, for example right 1080, dX -200 gives 880 to 1080.
            if (dX > 0) {
                canvas.clipRect(content.getLeft(), content.getTop(), content.getLeft() + dX, content.getBottom());
                canvas.translate(content.getLeft(), content.getTop());
            } else {
                canvas.clipRect(content.getRight() + dX, content.getTop(), content.getRight(), content.getBottom());
                canvas.translate(content.getRight() + dX, content.getTop());
            }
            canvas.restore();
        }
    }

    // reserved item view types that get no drag or swipe
    public final boolean isDragDisabled(RecyclerView.ViewHolder viewHolder) {
        // Shared by getMovementFlags, clearView and onChildDraw, so all three treat the same four
        // reserved view types as fixed.
        int type = viewHolder.getItemViewType();
        return type == BaseQuickAdapter.HEADER_VIEW
                || type == BaseQuickAdapter.LOAD_MORE_VIEW
                || type == BaseQuickAdapter.FOOTER_VIEW
                || type == BaseQuickAdapter.EMPTY_VIEW;
    }
}
