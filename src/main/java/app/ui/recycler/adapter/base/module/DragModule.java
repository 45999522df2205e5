package app.ui.recycler.adapter.base.module;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Maps a BaseQuickAdapter's view holders to indices in its data, header views left out.
 */
public class DragModule {
    public BaseQuickAdapter<?, ?> itemAdapter;

    public DragModule(BaseQuickAdapter<?, ?> itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition() - itemAdapter.getHeaderLayoutCount();
    }

    public boolean inRange(int position) {
        return position >= 0 && position < itemAdapter.getData().size();
    }
}
