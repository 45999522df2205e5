package app.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface ItemLongClickListener {
    /**
     * Invoked for a long press on an item of the adapter.
     */
    boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
