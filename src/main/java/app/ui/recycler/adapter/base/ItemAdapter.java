package app.ui.recycler.adapter.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The list adapter that DragModule and ItemLongClickListener work with.
 */
public abstract class ItemAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    public ItemAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
