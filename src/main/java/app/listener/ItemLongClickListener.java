package app.listener;

import android.view.View;

import app.ui.recycler.adapter.base.ItemAdapter;

public interface ItemLongClickListener {
    /**
     * Invoked for a long press on an item; the ItemAdapter arrives under the name viewHolder.
     */
    boolean onItemLongClick(ItemAdapter viewHolder, View view, int position);
}
