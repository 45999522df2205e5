package support.touch.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * ItemTouchHelper driven by a TouchHelper.Callback.
 */
public class TouchHelper extends ItemTouchHelper {
    public TouchHelper(Callback callback) {
        super(callback);
    }

    /**
     * An item moves only over items of its own view type; a swiped item is removed from its
     * adapter's data.
     */
    public abstract static class Callback extends ItemTouchHelper.Callback {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return viewHolder.getItemViewType() == target.getItemViewType();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) viewHolder.getBindingAdapter();
            adapter.removeAt(viewHolder.getBindingAdapterPosition() - adapter.getHeaderLayoutCount());
        }
    }
}
